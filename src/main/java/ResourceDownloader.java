/*
 * Downloads the screen-size-specific art archive and the sound archive to external storage,
 * unpacks them and leaves the loading state. Each archive takes two requests: a CDN query whose
 * response body is the archive URL, then the archive itself, which is written to a .dat file and
 * passed to GameEngine.unzipArchive. Any failure shows a keyed error message and ends the run,
 * except creating the marker files, which continues.
 */
import com.jalrorel.sdk.android.SlotManager;
import com.jalrorel.sdk.android.StreamSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class ResourceDownloader implements Runnable {

	@Override
	public final void run() {
		String sizeName;
		String scaleName;
		// Widths up to 500 take the small set in folder 05, up to 860 med in 075, otherwise big in
		// 1; a 720-pixel screen gets med.
		if (GameEngine.screenWidth <= 500) {
			sizeName = "small";
			scaleName = "05";
		} else if (GameEngine.screenWidth <= 860) {
			sizeName = "med";
			scaleName = "075";
		} else {
			sizeName = "big";
			scaleName = "1";
		}

		if (android.os.Environment.getExternalStorageDirectory() != null) {
			String datpath = android.os.Environment.getExternalStorageDirectory().toString() + "/Android/data/";
			String archiveUrl;
			try {
				String cdn = System.getProperty("cdn.url", "http://cdn.example") + "/external/api/cdn/?gid=GAME_ID&pfm=a&ver=1&set=" + sizeName;
				StreamSource rs = (StreamSource) com.jalrorel.sdk.android.ConnectionFactory.open(cdn);
				DataInputStream is = rs.openDataStream();
				byte[] data = GameEngine.readAllBytes(is);
				// The response body, decoded with the platform charset, is used unchanged as the
				// next URL.
				archiveUrl = new String(data);
				System.out.println(archiveUrl);
				is.close();
				rs.close();
			} catch (Exception e) {
				GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_connection"), Integer.MIN_VALUE, -1);
				return;
			}

			byte[] buf;
			// The inner catch reports storage errors for writing and unpacking; the outer one
			// reports download errors for opening or reading the archive.
			try {
				StreamSource archiveSource = (StreamSource) com.jalrorel.sdk.android.ConnectionFactory.open(archiveUrl);
				DataInputStream archiveStream = archiveSource.openDataStream();
				buf = GameEngine.readAllBytes(archiveStream);
				try {
					// Files land under Android/data/<package>/<scale>/ on external storage; mkdirs
					// also creates the package folder the later paths rely on.
					File cacheDir = new File(datpath, com.jalrorel.sdk.android.AppCtrl.context.getPackageName() + "/" + scaleName);
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}
					File outfile = new File(cacheDir.toString(), "/" + scaleName + ".dat");
					FileOutputStream ost = new FileOutputStream(outfile);
					ost.write(buf);
					ost.close();
					archiveStream.close();
					archiveSource.close();
					GameEngine.unzipArchive(cacheDir.toString(), "/" + scaleName + ".dat");
				} catch (Exception e) {
					GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_storage"), Integer.MIN_VALUE, -1);
					return;
				}
			} catch (Exception e) {
				GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_download"), Integer.MIN_VALUE, -1);
				return;
			}

			// Download sounds
			String soundsUrl;
			try {
				String cdnSounds = System.getProperty("cdn.url", "http://cdn.example") + "/external/api/cdn/?gid=GAME_ID&pfm=a&ver=1&set=sounds";
				StreamSource rsSounds = (StreamSource) com.jalrorel.sdk.android.ConnectionFactory.open(cdnSounds);
				DataInputStream isSounds = rsSounds.openDataStream();
				byte[] dataSounds = GameEngine.readAllBytes(isSounds);
				soundsUrl = new String(dataSounds);
				System.out.println(soundsUrl);
				isSounds.close();
				rsSounds.close();
			} catch (Exception e) {
				GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_connection"), Integer.MIN_VALUE, -1);
				return;
			}

			byte[] sndsBuf;
			try {
				StreamSource soundsSource = (StreamSource) com.jalrorel.sdk.android.ConnectionFactory.open(soundsUrl);
				DataInputStream soundsStream = soundsSource.openDataStream();
				sndsBuf = GameEngine.readAllBytes(soundsStream);
				try {
					File soundsDir = new File(datpath, com.jalrorel.sdk.android.AppCtrl.context.getPackageName() + "/sounds");
					if (!soundsDir.exists()) {
						// mkdir makes only the last level; its parent exists from the mkdirs
						// above.
						soundsDir.mkdir();
					}
					// One folder per listed name is created before the archive is unpacked into
					// sounds/.
					String[] folders = new String[]{"match3", "pingpong", "race", 
                                                                "sosudi", "ukoli"};
					for (String s : folders) {
						File contentFile = new File(soundsDir.toString(), "/" + s);
						if (!contentFile.exists()) {
							contentFile.mkdir();
						}
					}
					File soundsArchive = new File(soundsDir.toString(), "/sounds.dat");
					FileOutputStream outsnds = new FileOutputStream(soundsArchive);
					outsnds.write(sndsBuf);
					outsnds.close();
					soundsStream.close();
					soundsSource.close();
					GameEngine.unzipArchive(soundsDir.toString(), "/sounds.dat");
				} catch (Exception e) {
					GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_storage"), Integer.MIN_VALUE, -1);
					return;
				}
			} catch (Exception e) {
				GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_download"), Integer.MIN_VALUE, -1);
				return;
			}

			// An empty file named by the Csh_fl_name property and a .nomedia file, which makes
			// Android media scanners skip the folder, are created; a failure shows a message but
			// loading goes on.
			File flData = new File(datpath, com.jalrorel.sdk.android.AppCtrl.context.getPackageName()
					+ "/" + GameUtils.getPropertyOrKey("Csh_fl_name"));
			File flNoMedia = new File(datpath, com.jalrorel.sdk.android.AppCtrl.context.getPackageName()
					+ "/.nomedia");
			try {
				flData.createNewFile();
				flNoMedia.createNewFile();
			} catch (IOException ex) {
				GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_storage"), Integer.MIN_VALUE, -1);
			}
			GameEngine.endLoading();
			GameEngine.loadSounds(null);
			// Without a saved profile, a slot named by one space is added and state 22 is entered;
			// otherwise the main menu starts.
			if (SaveProfile.instance == null) {
				//create temp blank profile
				SlotManager.addSlot(" ");
				GameEngine.singleProfile = false;
				GameEngine.setState(22);
			} else {
				GameEngine.startMainMenu();
			}
		} else {
			GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_storage"), Integer.MIN_VALUE, -1);
		}

	}
}
