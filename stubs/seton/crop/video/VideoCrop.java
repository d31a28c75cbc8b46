// Replacement for the bundled ffmpeg library: it hands the command line, whose args[0] is
// "ffmpeg", on to the machine's ffmpeg, waits for it, and throws when it fails.
package seton.crop.video;

import java.io.IOException;

public class VideoCrop {

	public static void vidCrop(String[] args) {
		try {
			Process process = new ProcessBuilder(args).redirectErrorStream(true)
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
