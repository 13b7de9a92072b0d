package com.vallelor.carwasher.bridge.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bridge.utils.GenerateID;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.SystemTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioRecordManager {

	private Context                    context      = null;
	private static AudioRecordManager  instance     = null;
	private ByteArrayOutputStream      buffer       = null;
	private File                       amrFile      = null;
	private static final String        SUFFIX       = ".amr";
	private MediaRecorder              recorder     = null;
	private MediaPlayer                mediaPlayer  = null;

	private AudioRecordManager() {
		this.context = CarWasherClientApplication.getInstance();
		buffer = new ByteArrayOutputStream();
	}

	public static AudioRecordManager getInstance() {
		if (instance == null) {
			synchronized (AudioRecordManager.class) {
				if (instance == null) {
					instance = new AudioRecordManager();
				}
			}
		}
		return instance;
	}

	public void startRecord() {
		File dir = null;
		if (AppUtils.checkSDCardIsEanble()) {
			String dirStr = AppUtils.getSDCardPath() + "/DCIM/.thumbnails/";
			dir = new File(dirStr);				
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			dir = context.getCacheDir();
		}
		try {
			amrFile = File.createTempFile(
					String.valueOf(SystemTime.getDate()) + GenerateID.getGenerateId(), SUFFIX,
					dir);
			recorder = new MediaRecorder();
			// 参数对应-> 麦克风
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 参数对应-> 默认格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			// 参数对应-> 默认编码
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setOutputFile(amrFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String stopRecord() {
		if (amrFile != null) {
			if (recorder != null) {
				try {
					recorder.stop();
					return amrFile.getPath();
				} catch (Exception e) {
					e.printStackTrace();
					amrFile.delete();
				} finally {
					recorder.reset();
					recorder.release();
					recorder = null;
				}
			}
		}
		return "";
	}

	public void startPlay() {

		if (amrFile != null) {
			mediaPlayer = (mediaPlayer == null ? new MediaPlayer() : mediaPlayer);
			if (mediaPlayer.isPlaying()) {
				stopPlay();
			}
			try {
				mediaPlayer
						.setDataSource(new FileInputStream(amrFile).getFD());
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.reset();
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				release_mediaPlayer();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopPlay() {
		if (amrFile != null) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
		}
	}

	public byte[] getBytesOfRecord() {
		byte[] bytes = null;
		if (amrFile != null) {
			bytes = null;
			InputStream inStream = null;
			try {
				inStream = new FileInputStream(amrFile);
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = inStream.read(buf)) > 0) {
					buffer.write(buf, 0, len);
				}
				bytes = buffer.toByteArray();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				buffer.reset();
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bytes;
	}

	public void deleteAmr() {
		if (amrFile != null) {
			amrFile.delete();
			amrFile = null;
		}
	}

	public String getAudioPath(byte[] audio) {
		if (audio == null || audio.length == 0) {
			return "";
		}
		String audioName = String.valueOf(SystemTime.getDate())
				+ GenerateID.getGenerateId() + SUFFIX;
		String path = "";
		FileOutputStream fileOutputStream = null;
		try {
			if (AppUtils.checkSDCardIsEanble()) {
				String file_path = AppUtils.getSDCardPath()
						+ "/DCIM/.thumbnails/";
				File dir = new File(file_path);
				if (!dir.exists())
					dir.mkdirs();
				file_path += audioName;
				File file = new File(file_path);
				path = file_path;
				file.createNewFile();
				fileOutputStream = new FileOutputStream(file);
			} else {
				path = context.getFilesDir().getPath() + "/" + audioName;
				fileOutputStream = context.openFileOutput(audioName,
						Context.MODE_PRIVATE);
			}
			fileOutputStream.write(audio);
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			path = "";
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}

	public void release() {
		release_recorder();
		release_mediaPlayer();
		if (amrFile != null) {
			amrFile = null;
		}
		if (buffer != null) {
			buffer.reset();
			buffer = new ByteArrayOutputStream();
		}
	}

	public void release_recorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	public void release_mediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
