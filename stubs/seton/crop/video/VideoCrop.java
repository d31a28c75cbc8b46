// Replacement for the bundled ffmpeg library: it hands the command line, whose args[0] is
// "ffmpeg", on to the machine's ffmpeg, waits for it, and throws when it fails. The library's
// ffmpeg ran its filters on the stored frame of a rotated video, and the cutter measures its crop
// there, so each input is read with -noautorotate; the output keeps the rotation tag.
package seton.crop.video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoCrop {

	public static void vidCrop(String[] args) {
		List<String> command = new ArrayList<String>();
		for (String arg : args) {
			if (arg.equals("-i")) {
				command.add("-noautorotate");
			}
			command.add(arg);
		}
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true)
			        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				throw new IllegalStateException("ffmpeg exited with " + exitCode);
			}
		} catch (IOException e) {
			throw new IllegalStateException("ffmpeg could not run", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("ffmpeg was interrupted", e);
		}
	}
}
