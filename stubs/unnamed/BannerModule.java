// Stand-in for the banner ad module: an ad service, not rebuilt.
package unnamed;

public class BannerModule {
}
