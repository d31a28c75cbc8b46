// Stand-in for the registration of the ad modules with the app: plain, it only keeps them.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ModuleRegistry {

	static final List<Object> modules = new ArrayList<Object>();

	public static void register(Context context, Object module) {
		modules.add(module);
	}
}
