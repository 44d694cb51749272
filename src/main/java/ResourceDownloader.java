import com.jalrorel.sdk.android.SlotManager;
import com.jalrorel.sdk.android.StreamSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class ResourceDownloader implements Runnable {

	@Override
	public final void run() {
		String sdir;
		String fln;
		if (GameEngine.screenWidth <= 500) {
			sdir = "small";
			fln = "05";
		} else if (GameEngine.screenWidth <= 860) {
			sdir = "med";
			fln = "075";
		} else {
			sdir = "big";
			fln = "1";
		}

		if (android.os.Environment.getExternalStorageDirectory() != null) {
			String datpath = android.os.Environment.getExternalStorageDirectory().toString() + "/Android/data/";
			String sURL;
			try {
				String cdn = System.getProperty("cdn.url", "http://cdn.example") + "/external/api/cdn/?gid=GAME_ID&pfm=a&ver=1&set=" + sdir;
				StreamSource rs = (StreamSource) com.jalrorel.sdk.android.ConnectionFactory.open(cdn);
				DataInputStream is = rs.openDataStream();
				byte[] data = GameEngine.readAllBytes(is);
				sURL = new String(data);
				System.out.println(sURL);
				is.close();
				rs.close();
			} catch (Exception e) {
				GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_connection"), Integer.MIN_VALUE, -1);
				return;
			}

			byte[] buf;
			try {
				StreamSource rs2 = (StreamSource) com.jalrorel.sdk.android.ConnectionFactory.open(sURL);
				DataInputStream is2 = rs2.openDataStream();
				buf = GameEngine.readAllBytes(is2);
				try {
					File cash_file = new File(datpath, com.jalrorel.sdk.android.AppCtrl.context.getPackageName() + "/" + fln);
					if (!cash_file.exists()) {
						cash_file.mkdirs();
					}
					File outfile = new File(cash_file.toString(), "/" + fln + ".dat");
					FileOutputStream ost = new FileOutputStream(outfile);
					ost.write(buf);
					ost.close();
					is2.close();
					rs2.close();
					GameEngine.unzipArchive(cash_file.toString(), "/" + fln + ".dat");
				} catch (Exception e) {
					GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_storage"), Integer.MIN_VALUE, -1);
					return;
				}
			} catch (Exception e) {
				GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_download"), Integer.MIN_VALUE, -1);
				return;
			}

			// Download sounds
			String sURLs;
			try {
				String cdnSounds = System.getProperty("cdn.url", "http://cdn.example") + "/external/api/cdn/?gid=GAME_ID&pfm=a&ver=1&set=sounds";
				StreamSource rsSounds = (StreamSource) com.jalrorel.sdk.android.ConnectionFactory.open(cdnSounds);
				DataInputStream isSounds = rsSounds.openDataStream();
				byte[] dataSounds = GameEngine.readAllBytes(isSounds);
				sURLs = new String(dataSounds);
				System.out.println(sURLs);
				isSounds.close();
				rsSounds.close();
			} catch (Exception e) {
				GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_connection"), Integer.MIN_VALUE, -1);
				return;
			}

			byte[] sndsBuf;
			try {
				StreamSource rsSnds2 = (StreamSource) com.jalrorel.sdk.android.ConnectionFactory.open(sURLs);
				DataInputStream isSnds2 = rsSnds2.openDataStream();
				sndsBuf = GameEngine.readAllBytes(isSnds2);
				try {
					File sounds_file = new File(datpath, com.jalrorel.sdk.android.AppCtrl.context.getPackageName() + "/sounds");
					if (!sounds_file.exists()) {
						sounds_file.mkdir();
					}
					String[] pakets = new String[]{"match3", "pingpong", "race", 
                                                                "sosudi", "ukoli"};
					for (String s : pakets) {
						File contentFile = new File(sounds_file.toString(), "/" + s);
						if (!contentFile.exists()) {
							contentFile.mkdir();
						}
					}
					File sounds_out_file = new File(sounds_file.toString(), "/sounds.dat");
					FileOutputStream outsnds = new FileOutputStream(sounds_out_file);
					outsnds.write(sndsBuf);
					outsnds.close();
					isSnds2.close();
					rsSnds2.close();
					GameEngine.unzipArchive(sounds_file.toString(), "/sounds.dat");
				} catch (Exception e) {
					GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_storage"), Integer.MIN_VALUE, -1);
					return;
				}
			} catch (Exception e) {
				GameEngine.showMessageBox(GameUtils.getPropertyOrKey("csh_error_download"), Integer.MIN_VALUE, -1);
				return;
			}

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
