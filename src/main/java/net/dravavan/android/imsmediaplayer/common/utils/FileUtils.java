package net.dravavan.android.imsmediaplayer.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.model.CiCWidgetSettings;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.StorageInfo;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

import org.joda.time.DateTime;

public class FileUtils {
	
	private static Context context;
	
	public static final String EXTENTION_TEMP = "temp";
	public static boolean IS_EXTERNAL_STORAGE_MOUNTED = false;
	public static String EXTERNAL_STORAGE_PATH;
	public static final long MB_1 = 1024 * 1024;
	
	private FileUtils() {
	}
	
	public static void setContext(Context mContext) {
		context = mContext;
	}

	public static String getExternalMediaStoragePath() {
		try {
			
			List<File> storageList = getRemovableExternalStorage(context);
			if(storageList.size() > 0) {
				File mediaStorageDir = new File(storageList.get(0).getAbsolutePath() + "/dravavan/");
				/* Create the storage directory if it does not exist */
				if (!mediaStorageDir.exists()) {
					if (!mediaStorageDir.mkdir()) {
						return null;
					}
				}
				return mediaStorageDir.getPath();
			}
			
		} catch (Exception e) {
			L.v("Error in getting external storage media path: " + e.getMessage());
		}
		return null;
	}
	
	public static List<File> getAvailableExternalStorage() {
		List<File> list = new ArrayList<File>();
		try {
			
			// If reported version is 6 or more (Marshmallow) then getExternalStorageDirectory may be unmounted
			if (Build.VERSION.SDK_INT < 23) {
			    Process mount = Runtime.getRuntime().exec("mount");
			    InputStream is = mount.getInputStream();
			    InputStreamReader isr = new InputStreamReader (is);
	    	    BufferedReader reader = new BufferedReader(isr);
	    	    String line;
		    	
			    while ((line = reader.readLine()) != null) {
	    	    	if (!line.contains("secure") && !line.contains("asec") && 
	    	    	 		(line.contains("fat") || line.contains("useblk"))) {
	    	    		String[] pars = line.split(" ");
	    	    		if(pars.length < 2) {
	    	    			continue;
	    	    		}
	    	    		String mountPoint = pars[1];
		    	    	File mountFile = new File(mountPoint);
		    	    	if (mountFile.exists() && mountFile.isDirectory() && mountFile.canWrite()) {
		    	    		list.add(mountFile);
		    	    	}
	    	    	}
    	    	}
			} else {
				list = getRemovableExternalStorage(context);
			}
			
		} catch (Exception e) {
			Log.w("", "Error in getting external media storage", e);
		}
		return list;
	}

	public static boolean isAvailable() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public static boolean isWritable() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static List<File> getAvailableStorages() {
	    List<File> list = getAvailableExternalStorage();
		try {
			if(list.isEmpty()) {
	    		File media = null;
	    		
	    		if (Build.VERSION.SDK_INT >= 29) {
					List<File> mediaFiles = getInternalSharedStorage(context);
					
					if(mediaFiles.size() > 0) {
						media = mediaFiles.get(0);
					} else {
						media = Environment.getExternalStorageDirectory();
					}
	    		} else {
	    			media = Environment.getExternalStorageDirectory();
	    		}
	    		
	            if (media.exists() && media.isDirectory() && media.canWrite()) {
	            	list.add(media);
	            }
			}
		} catch (Exception e) {
			Log.w("", "Error", e);
		}
		return list;
	}
	
	public static StorageInfo getStorageInfo() {
		List<File> availableStorages = getAvailableStorages();
		return new StorageInfo(availableStorages);
	}
	
	public static synchronized List<File> getRemovableExternalStorage(Context context) {
		
        List<File> list = new ArrayList<File>();
        try {
	        File[] dirs = new File[0];
	        
	        if (Build.VERSION.SDK_INT >= 19) {
		        dirs = context.getExternalFilesDirs("");
	        }
	        
	        if (dirs != null && dirs.length > 0) {
	            for (File dir : dirs) {
	            	if (dir == null) {
	            		continue;
	            	}
	            	
	            	if (Build.VERSION.SDK_INT >= 21 && Environment.isExternalStorageRemovable(dir)) {
			            if (dir.isDirectory() && dir.canRead() && dir.canWrite()) {
			            	list.add(dir);
			            }
	            	}
	            }
	        }
	        else {
	        	return null;
	        }
	        
        } catch (Exception e) {
        	L.v("Error in getting external removable storage media: " + e.getMessage());
        }
        
        return list;
    }
	
	public static synchronized List<File> getInternalSharedStorage(Context context) {
		
        List<File> list = new ArrayList<File>();
        try {
	        File[] dirs = new File[0];
	        
	        if (Build.VERSION.SDK_INT >= 19) {
		        dirs = context.getExternalFilesDirs("");
	        }
	        
	        if (dirs != null && dirs.length > 0) {
	            for (File dir : dirs) {
	            	if (dir == null) {
	            		continue;
	            	}
	            	
	            	if (Build.VERSION.SDK_INT >= 21 && Environment.isExternalStorageEmulated(dir)) {
			            if (dir.isDirectory() && dir.canRead() && dir.canWrite()) {
			            	list.add(dir);
			            }
	            	}
	            }
	        } else {
	        	return list;
	        }
	        
        } catch (Exception e) {
        	L.v("Error in getting external removable storage media: " + e.getMessage());
        }
        
        return list;
    }

	private static String getSubStringBeforeLastMark(String value, String mark) {
		int end = value.lastIndexOf(mark);
		if (end == -1 || end == 0) {
			return "";
		}
		return value.substring(0, end);
	}
	
	public static File getMediaStorageDirectory() {
		File media = null;
		if (context != null && context.getPackageName() != null && (context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.mobileplayer") ||
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.omnipower") || 
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.databeatomnicast") || 
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.mobileop_india") ||
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.databeattv") || 
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.alivetv"))) {
			return getMediaStorageDataDirectory(context); // use the app's private data directory
		} else {
			List<File> availableDirectories = getAvailableStorages();
			if(availableDirectories.size() > 0) {
				if (Build.VERSION.SDK_INT >= 23) {
					media = availableDirectories.get(0);
				} else {
					if(availableDirectories.size() == 1) {
						media = availableDirectories.get(0);
					} else {
						/* prefer the storage with the most usable space if it has at least 600 MB free,
						 * otherwise take the next one */
						List<File> sortedStorageList = storageSortedBySize(availableDirectories);
						Collections.reverse(sortedStorageList);
						if(sortedStorageList.get(0).getFreeSpace() >= 600L*MB_1) {
							media = sortedStorageList.get(0);
						} else {
							media = sortedStorageList.get(1);
						}
					}
				}
	    	} else {
	    		media = Environment.getExternalStorageDirectory();
	    	}
		}
		
		File mediaStorageDir = new File(media.getAbsolutePath() + "/dravavan/");
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdir();
		}
		return mediaStorageDir;
	}
	
	public static File getInternalMediaDirectory() {
		File media = null;
		if (context != null && context.getPackageName() != null && (context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.mobileplayer") ||
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.omnipower") || 
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.databeatomnicast") || 
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.mobileop_india") ||
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.databeattv") || 
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.alivetv"))) {
			return getMediaInternalDataDirectory(context); // use the app's private data directory
		} else {

			if (Build.VERSION.SDK_INT >= 29) {
				List<File> mediaFiles = getInternalSharedStorage(context);
				
				if(mediaFiles.size() > 0) {
					media = mediaFiles.get(0);
				} else {
					media = Environment.getExternalStorageDirectory();
				}
			} else {
				media = Environment.getExternalStorageDirectory();
			}
		}
		
		File mediaStorageDir = new File(media.getAbsolutePath() + "/dravavan/");
		
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdir();
		}
		return mediaStorageDir;
	}

	public static File getInternalConfigurationDirectory() {
		File media = null;
		if (context != null && context.getPackageName() != null && (context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.mobileplayer") ||
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.omnipower") || 
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.databeatomnicast") ||
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.mobileop_india") ||
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.databeattv") || 
				context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.alivetv"))) {
			return getMediaInternalDataDirectory(context); // use the app's private data directory
		} else {

			if (Build.VERSION.SDK_INT >= 29) {
				List<File> mediaFiles = getInternalSharedStorage(context);
				
				if(mediaFiles.size() > 0) {
					media = mediaFiles.get(0);
				} else {
					media = Environment.getExternalStorageDirectory();
				}
			} else {
				media = Environment.getExternalStorageDirectory();
			}
		}
		
		File mediaStorageDir = new File(media.getAbsolutePath() + "/Dravavan_filearchive/");
		
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdir();
		}
		return mediaStorageDir;
	}

	public static void deleteFile(File deleteLocal) {
		if (!deleteLocal.exists()) {
			L.w("local file does not present: " + deleteLocal.getAbsolutePath());
			return;
		}
		
		boolean deleted = deleteLocal.delete();
		if (!deleted) {
			L.w("Can't delete local file: "+ deleteLocal.getName());
		} else {
			L.w("local file deleted: "+ deleteLocal.getAbsolutePath());
		}
	}

	public static void deleteFiles(File mediaStorageDir) {
		try {
			if (mediaStorageDir.exists() && mediaStorageDir.isDirectory()) {
				L.w("Media directory already exists, deleting files:");
				File[] files = mediaStorageDir.listFiles();
				for (File f:files) {
					L.w("File: " + f.getAbsolutePath());
					deleteFile(f);
				}
			}
		} catch (Exception e1) {
			L.e("Error in deleting files in the directory");
		}
	}

	public static String sha1Checksum(File file) {
	    try {
	    	long start = System.nanoTime();
	    	
	    	MessageDigest md = MessageDigest.getInstance("SHA1");
	        FileInputStream fis;
	        
	    	try {
				fis = new FileInputStream(file);
				try {
			        byte[] dataBytes = new byte[1024];
			        int nread;
			        while ((nread = fis.read(dataBytes)) != -1) {
			          md.update(dataBytes, 0, nread);
			        }
			        byte[] mdbytes = md.digest();
			        
			        //convert the bytes to hex format
			        StringBuilder sb = new StringBuilder();
			        for (int i = 0; i < mdbytes.length; i++) {
			          sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
			        }
			        
			        fis.close();
			        
			        long end = System.nanoTime();
			    	L.d("SHA1 checksum: " + sb + ", time: " + TimeUnit.NANOSECONDS.toMillis(end-start) + "ms");
			    	
					return sb.toString();
			        
				} catch (IOException e) {
					L.e("SHA1 checksum: io - ", e);
					return null;
				}
			} catch (FileNotFoundException e) {
				L.e("SHA1 checksum: fis - ", e);
				return null;
			}
	        
	    }
	    catch (NoSuchAlgorithmException ex) {
	    	L.e("SHA1 checksum: md - ", ex);
	    }
	    return null;
	}
	
	public static byte[] encrypt(byte[] bytes) 
	{ //Encryption method, returns the AES encrypted content in bytes, or the input if encryption fails
	    try {
	        byte[] iv = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	        SecretKeySpec skeySpec = new SecretKeySpec(iv, "AES");
	
	        Cipher cipher = Cipher.getInstance("AES"); //Choose AES encryption
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);  //Encryption mode
	
	        byte[] encrypted = cipher.doFinal(bytes); //Encryption
	        return encrypted;
	    } catch (Exception ex) {
	        L.e("encrypt error?");
	    }
	    return bytes;
	}
	
	public static byte[] decrypt(byte[] encrypted) { //Decryption method, pass in the encrypted content and return the decrypted content in bytes
	    try {
	        byte[] iv = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	        SecretKeySpec skeySpec = new SecretKeySpec(iv, "AES");

	        Cipher cipher = Cipher.getInstance("AES");     //Choose AES encryption
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec);   //Decryption mode

	        byte[] decrypted = cipher.doFinal(encrypted); //Decryption
	        return decrypted;
	    } catch (Exception ex) {
	    	L.e("decrypt error?");
	    }
	    return encrypted;
	}
	
	public static File getDecryptAudio(File sourceFile) { //Decrypts the encrypted header of the audio file and writes the result to a new "_decrypted.m4a" file
	    try {
	    	if (sourceFile.exists()) {
	    		// copy sourceFile and create file with bytes in file
	    		File decryptedFile =  new File(sourceFile.getParent(), sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf(".")) + "_decrypted.m4a");
	    		
	    		if (!decryptedFile.exists()) {
	    			decryptedFile.createNewFile();
	    		}
	    		
	            long constantBytes = 512;
	            long chunckSizeToDecrypt = 256 * 1024;
	            int bytesRead;
	            
	            byte[] b = new byte[(int) constantBytes+16];
        		InputStream is = new FileInputStream(sourceFile);
        	    is.read(b);
        	    
        	    byte[] decryptedB = decrypt(b);
        	    
        	    OutputStream output = new FileOutputStream(decryptedFile);
        	    output.write(decryptedB);
        	    
        	    long byteToRead = chunckSizeToDecrypt;
        	    byte[] chunkB = new byte[(int) byteToRead];
	            while ((bytesRead = is.read(chunkB)) > 0) {
	                output.write(chunkB, 0, bytesRead);
	            }
	            output.close();
	            is.close();
	            L.v("decryptedFile successfully created");
	            return decryptedFile;
	    	}
	    } catch (Exception ex) {
	    	L.e("FileUtils.encrypt: ", ex);
	    }
	    return null;
	}
	
	public static Bitmap getScreenCap(){
        Bitmap picture=null;
        try {
        	if (!SystemUtils.isRooted()) {
        		L.w("No root access, can't get screenshot.");
        		return null;
        	}
        	
        	Process sh = Runtime.getRuntime().exec("su", null,null);
            OutputStream os = sh.getOutputStream();
            os.write("/system/bin/screencap -p /sdcard/screen.png".getBytes("ASCII"));
            os.flush();
            os.close();
            sh.waitFor();

            final String filePath = "/sdcard/screen.png";
            File mScreenCapFile = new File(filePath);
            if(mScreenCapFile.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                InputStream isBM = new FileInputStream(mScreenCapFile);
                picture = BitmapFactory.decodeStream(isBM, null, options);
            }
        } catch (Exception e) {
        	L.e("getScreenCap Error: " + e.getMessage());
        }
        return picture;
    }

	public static void cleanLocalBackupFiles() {
		// location service hours backup
		File locationHoursBackup = new File(getInternalConfigurationDirectory(), "location_service_hours_backup.ser");
		if (locationHoursBackup.exists()) {
			deleteFile(locationHoursBackup);
		}

		// db_machine_location_backup backup
		File dbMachineLocationBackup = new File(getInternalConfigurationDirectory(), "db_machine_location_backup.ser");
		if (dbMachineLocationBackup.exists()) {
			deleteFile(dbMachineLocationBackup);
		}
		
		// player_config_backup backup
		File playerConfigBackup = new File(getInternalConfigurationDirectory(), "player_config_backup.ser");
		if (playerConfigBackup.exists()) {
			deleteFile(playerConfigBackup);
		}

		// tidal_session_backup backup
		File tidalSessionBackup = new File(getInternalConfigurationDirectory(), "tidal_session_backup.ser");
		if (tidalSessionBackup.exists()) {
			deleteFile(tidalSessionBackup);
		}

		// weather_data_backup backup
		File weatherDataBackup = new File(getInternalConfigurationDirectory(), "weather_data_backup.ser");
		if (weatherDataBackup.exists()) {
			deleteFile(weatherDataBackup);
		}

		// remove player_config_backup.ser from the media storage directory too
		File localPlayerConfig = new File(getMediaStorageDirectory(), "player_config_backup.ser");
		if (localPlayerConfig.exists()) {
			localPlayerConfig.delete();
		}

	}

	public static void deleteRecursive(File fileOrDirectory) {
		try {
			if (fileOrDirectory.exists()) {
				if (fileOrDirectory.isDirectory())
					for (File child : fileOrDirectory.listFiles())
						deleteRecursive(child);

				fileOrDirectory.delete();
			}
		} catch (Exception e) {
			L.e(e.getMessage());
		}
	}

	public static String getFileExtension(File file) {
		String extension = "";

		String fileName = file.getName();
		int lastDotIndex = fileName.lastIndexOf(".");
		if (lastDotIndex == -1) {
			return extension;
		}
		extension = fileName.substring(lastDotIndex);
		return extension;
	}

	public static void deleteResidualFilesRecursive(File fileOrDirectory) {
		try {
			if (fileOrDirectory.exists()) {
				if (fileOrDirectory.isDirectory())
					for (File child : fileOrDirectory.listFiles())
						deleteRecursive(child);

				String extension = getFileExtension(fileOrDirectory);
				if (extension != null && !extension.isEmpty() && extension.equalsIgnoreCase(FileUtils.EXTENTION_TEMP)) {
					L.v("Deleting file: " + fileOrDirectory.getAbsolutePath());
				}

				fileOrDirectory.delete();
			}
		} catch (Exception e) {
			L.e(e.getMessage());
		}
	}

	public static File getApplicationDataDirectory() {
		File appDataFolder = new File(context.getApplicationInfo().dataDir);
		return appDataFolder;
	}

	// Dravavan_filearchive
	private static File getMediaInternalDataDirectory(Context context) {
		File dirFilearchive = context.getDir("Dravavan_filearchive", Context.MODE_PRIVATE);
		if (!dirFilearchive.exists()) {
			dirFilearchive.mkdir();
		}
		return dirFilearchive;
	}

	// dravavan
	private static File getMediaStorageDataDirectory(Context context) {
		File dirDravavan = context.getDir("dravavan", Context.MODE_PRIVATE);
		if (!dirDravavan.exists()) {
			dirDravavan.mkdir();
		}
		return dirDravavan;
	}

	public static File getMediaStorageDir() {
		File mediaStorageDir = null;
		try {
			if (Build.VERSION.SDK_INT < 23) {
				List<File> storageList = FileUtils.getAvailableStorages();
				for (File storage:storageList) {
					if(storage == null) {
						continue;
					}
					File storageDir = new File(storage.getAbsolutePath() + "/dravavan/");
					/* Create the storage directory if it does not exist */
					if (!storageDir.exists()) {
						if (!storageDir.mkdir()) {
							continue;
						}
					}
					return storageDir;
				}
			} else {
				mediaStorageDir = FileUtils.getMediaStorageDirectory();
			}
		} catch (Exception e) {
			L.v("Error in getting media storage directory: " + e.getMessage());
		}
		return mediaStorageDir;
	}

	public static boolean tryToFreeStorage(long bytesNeeded, Context context, Uri uriPrimary) {
		boolean isStorageAvailable = false;
		try {
			File mediaStorageDir = FileUtils.getMediaStorageDir();
			if (mediaStorageDir != null) {

				if (FileUtils.IS_EXTERNAL_STORAGE_MOUNTED) {
					// we found an SD card, check if it has enough space to store the current download
					L.i("SD card is mounted");
					if (bytesNeeded > mediaStorageDir.getUsableSpace()) {
						L.i("bytesNeeded is greater than the SD card total storage size, looking for internal storage");
						// not enough space, check internal storage for enough space
						File internalMediaStorageDir = FileUtils.getInternalMediaDirectory();
						if (bytesNeeded >= internalMediaStorageDir.getUsableSpace()) {
							// not enough space in internal storage
							isStorageAvailable = false;
						} else {
							// free space in internal storage by deleting expired media
							isStorageAvailable = isBytesNeededAvailable(internalMediaStorageDir, context, uriPrimary, bytesNeeded);
						}
					} else {
						L.i("SD card storage has enough bytes to delete");
						// free space in sd card storage by deleting expired media
						isStorageAvailable = isBytesNeededAvailable(mediaStorageDir, context, uriPrimary, bytesNeeded);
					}
				} else {
					L.i("No sd card found, looking for internal storage");
					// we did not find an SD card, check if we can store the current download in this storage by deleting expired media
					if (bytesNeeded >= mediaStorageDir.getUsableSpace()) {
						isStorageAvailable = false;
					} else {
						isStorageAvailable = isBytesNeededAvailable(mediaStorageDir, context, uriPrimary, bytesNeeded);
					}
				}
			}
		} catch (Exception e) {
			L.v("Error in making needed bytes for download: " + e.getMessage());
		}
		return isStorageAvailable;
	}

	private static boolean isBytesNeededAvailable(File mediaStorageDIR, Context context, Uri uriPrimary, long bytesNeeded) {
		try {

			PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig(true);
			if(playerConfig == null) {
				L.v("Player config does not exist");
				return false;
			}

			ArrayList<MediaInfo> allMediaPlan = null;
			boolean isTidalChannel = false;
			boolean isFryChannelLFS = false;
			boolean returnValue = false;

			if (playerConfig != null && playerConfig.getContentType() != null && playerConfig.getContentType().equalsIgnoreCase("A")) {
				L.i("Channel is audio type");
				allMediaPlan = FileUtils.getAudioMediaPlan(context, uriPrimary);
				if(allMediaPlan.size() > 0 && allMediaPlan.get(0) != null && allMediaPlan.get(0).getMediaType() == MediaInfo.MediaType.FRY) {
					isFryChannelLFS = true;
					L.i("Channel is audio fry type");
				} else if(allMediaPlan.size() > 0 && allMediaPlan.get(0) != null && allMediaPlan.get(0).getMediaType() == MediaInfo.MediaType.TIDAL) {
					isTidalChannel = true;
					L.i("Channel is tidal type");
				}
			} else {
				L.i("Channel is video type");
				allMediaPlan = FileUtils.getAllMediaPlanInfos(context, uriPrimary);
			}

			List<File> localFiles = FileUtils.getListFiles(mediaStorageDIR);
			if (localFiles != null && localFiles.size() > 0) {
				List<File> localExpiredFiles = new ArrayList<File>();
				for (File localFile : localFiles) {
					if (localFile != null && localFile.getName() != null && localFile.exists()) {
						Collection<MediaInfo> filteredMedia = Collections2.filter(allMediaPlan, mediaEquals(localFile.getName(), localFile.length(), isTidalChannel, isFryChannelLFS));
						List<MediaInfo> localExistingList = new ArrayList<MediaInfo>(filteredMedia);
						if (localExistingList != null && localExistingList.size() > 0) {
							for (MediaInfo existing : localExistingList) {
								L.v("file [" +  localFile.getName() + "] exists in current media plan");
								if (existing.getLocalFilePath() == null || existing.isExistsLocal() == false) {
									existing.setLocalFilePath(localFile.getParent());
									existing.setExistsLocal(true);
									if (existing.isCiCMedia()) {
										MediaInfo.updateMediaInLocal(existing);
									} else {
										MediaInfo.updateMediaInLocal(context, existing, false, uriPrimary);
									}
								}
							}
						} else {
							L.v("File added 1: " + localFile.getName());
							localExpiredFiles.add(localFile);
						}
					}
				}

				if (localExpiredFiles.size() == 0) {
					L.v("No expired media file found to be deleted");
					return false;
				}

				Collections.sort(localExpiredFiles, new SortFilesByFileSize());

				// delete the smallest expired files first until enough space is free
				int i = 0;
				do {
					deleteFile(localExpiredFiles.get(i));
				} while (++i < localExpiredFiles.size() && mediaStorageDIR.getFreeSpace() <= bytesNeeded);
				if(mediaStorageDIR.getFreeSpace() > bytesNeeded) {
					returnValue = true;
				}
			} else {
				L.i("No local file found in the path: " + mediaStorageDIR.getAbsolutePath());
			}
			return returnValue;
		} catch (Exception e) {
			L.v("Error in deleting 30 days old expired media: " + e.getMessage());
		}
		return false;
	}

	private static class SortFilesByFileSize implements Comparator<File> {
		// Used for sorting files with their file size.
		@Override
		public int compare(final File file1, final File file2) {
			if (file1.length() != file2.length()) {
				return (int) (file1.length() - file2.length());
			}
			return 0;
		}
	}

	public static void deleteExpiredMediaFiles30DaysOld(File mediaStorageDIR, Context context, Uri uriPrimary) {
		try {

			PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig(true);
			if(playerConfig == null) {
				L.v("Player config does not exist");
				return;
			}
			
			if (mediaStorageDIR == null) {
				L.v("mediaStorageDIR is null");
				return;
			}
			
			ArrayList<MediaInfo> allMediaPlan = null;
			boolean isTidalChannel = false;
			boolean isFryChannelLFS = false;
			if (playerConfig != null && playerConfig.getContentType() != null && playerConfig.getContentType().equalsIgnoreCase("A")) {
				L.i("Channel is audio type");
				allMediaPlan = FileUtils.getAudioMediaPlan(context, uriPrimary);
				if(allMediaPlan.size() > 0 && allMediaPlan.get(0) != null && allMediaPlan.get(0).getMediaType() == MediaInfo.MediaType.FRY) {
					isFryChannelLFS = true;
					L.i("Channel is audio fry type");
				} else if(allMediaPlan.size() > 0 && allMediaPlan.get(0) != null && allMediaPlan.get(0).getMediaType() == MediaInfo.MediaType.TIDAL) {
					isTidalChannel = true;
					L.i("Channel is tidal type");
				}
			} else {
				L.i("Channel is video type");
				allMediaPlan = FileUtils.getAllMediaPlanInfos(context, uriPrimary);
			}
			
			List<File> localFiles = FileUtils.getListFiles(mediaStorageDIR);
			
			if(IS_EXTERNAL_STORAGE_MOUNTED) {
				localFiles.addAll(getListFiles(FileUtils.getInternalMediaDirectory()));
			}
			
			if (localFiles != null) {
				for (File localFile : localFiles) {
					if (localFile != null && localFile.getName() != null && localFile.exists()) {
						Collection<MediaInfo> filteredMedia = Collections2.filter(allMediaPlan, mediaEquals(localFile.getName(), localFile.length(), isTidalChannel, isFryChannelLFS));
						List<MediaInfo> localExistingList = new ArrayList<MediaInfo>(filteredMedia);
						if (localExistingList != null && localExistingList.size() > 0) {
							for (MediaInfo existing : localExistingList) {
								L.v("file [" +  localFile.getName() + "] exists in current media plan");
								if (existing.getLocalFilePath() == null || existing.isExistsLocal() == false) {
									existing.setLocalFilePath(localFile.getParent());
									existing.setExistsLocal(true);
									if (existing.isCiCMedia()) {
										MediaInfo.updateMediaInLocal(existing);
									} else {
										MediaInfo.updateMediaInLocal(context, existing, false, uriPrimary);
									}
								}
							}
						} else {
							// this local media file does not exist in current media plan, check its age now
							long fileTimeStamp = localFile.lastModified();
							if (fileTimeStamp <= 0) {
								continue;
							}

							DateTime mediaTime = new DateTime(fileTimeStamp);
							if (mediaTime.getYear() > 2000 && Utils.isDateOlderThanGivenDays(fileTimeStamp,30)) { // check for 30 days old
								L.v("file [" +  localFile.getName() + "] does not exist in current media plan and it is 30 days old, going to delete from local " + mediaTime);
								FileUtils.deleteFile(localFile);
							} else {
								L.v("file [" +  localFile.getName() + "] does not exist in current media plan but it is not 30 days old." + mediaTime);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			L.v("Error in deleting 30 days old expired media: " + e.getMessage());
		}
	}

	public static void deleteFilesNotInMP(File mediaStorageDIR, Context context, Uri uriPrimary) {
		try {
			PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig(true);
			if(playerConfig == null) {
				L.v("Player config does not exist");
				return;
			}

			ArrayList<MediaInfo> allMediaPlan = null;
			boolean isTidalChannel = false;
			boolean isFryChannelLFS = false;
			if (playerConfig != null && playerConfig.getContentType() != null && playerConfig.getContentType().equalsIgnoreCase("A")) {
				L.i("Channel is audio type");
				allMediaPlan = FileUtils.getAudioMediaPlan(context, uriPrimary);
				if(allMediaPlan.size() > 0 && allMediaPlan.get(0) != null && allMediaPlan.get(0).getMediaType() == MediaInfo.MediaType.FRY) {
					isFryChannelLFS = true;
					L.i("Channel is audio fry type");
				} else if(allMediaPlan.size() > 0 && allMediaPlan.get(0) != null && allMediaPlan.get(0).getMediaType() == MediaInfo.MediaType.TIDAL) {
					isTidalChannel = true;
					L.i("Channel is tidal type");
				}
			} else {
				L.i("Channel is video type");
				allMediaPlan = FileUtils.getAllMediaPlanInfos(context, uriPrimary);
			}

			List<File> localFiles = FileUtils.getListFiles(mediaStorageDIR);

			if(IS_EXTERNAL_STORAGE_MOUNTED) {
				localFiles.addAll(getListFiles(FileUtils.getInternalMediaDirectory()));
			}

			if (localFiles != null) {
				for (File localFile : localFiles) {
					if (localFile != null && localFile.getName() != null && localFile.exists()) {
						Collection<MediaInfo> filteredMedia = Collections2.filter(allMediaPlan, mediaEquals(localFile.getName(), localFile.length(), isTidalChannel, isFryChannelLFS));
						List<MediaInfo> localExistingList = new ArrayList<MediaInfo>(filteredMedia);
						if (localExistingList != null && localExistingList.size() > 0) {
							for (MediaInfo existing : localExistingList) {
								L.v("file [" +  localFile.getName() + "] exists in current media plan");
								existing.setLocalFilePath(localFile.getParent());
								existing.setExistsLocal(true);
								if (existing.isCiCMedia()) {
									MediaInfo.updateMediaInLocal(existing);
								} else {
									MediaInfo.updateMediaInLocal(context, existing, false, uriPrimary);
								}
							}
						} else {
							L.v("file [" + localFile.getName() + "] does not exist in current media plan, going to delete from local");
							FileUtils.deleteFile(localFile);
						}
					}
				}
			}
		} catch (Exception e) {
			L.i("Error in cleaning disk. " + e.getMessage());
		}
	}

	// lists the local media files, skipping directories and statusplay.txt
	private static List<File> getListFiles(File mediaStorageDIR) {
		ArrayList<File> localFileList = new ArrayList<File>();
		try {
			File[] localFiles = mediaStorageDIR.listFiles();
			for (File local : localFiles) {
				if (local.isDirectory() && local.getName() != null && 
						(local.getName().equalsIgnoreCase("youtube_app") || 
								local.getName().equalsIgnoreCase("update") ||
								local.getName().equalsIgnoreCase("tidal_images"))) {
					continue;
				}
				if(local.isDirectory() || local.getName() == null || local.getName().equalsIgnoreCase("statusplay.txt")) {
					continue;
				}
				localFileList.add(local);
			}
			L.v(localFileList.size() + " files has been found in local.");
		} catch (Exception e) {
			L.v("Error in getting local media");
		}
		return localFileList;
	}

	private static Predicate<MediaInfo> mediaEquals(final String localFileName, final long localFileLength, final boolean isTidal, final boolean isFry) {
		return new Predicate<MediaInfo>() {
			@Override
			public boolean apply(MediaInfo mediaInfo) {
				String fileName;
				boolean shouldCheckLength;
				if (isTidal) {
					fileName = "wimp_" + mediaInfo.getMediaID() + ".m4a";
					shouldCheckLength = false;
				} else if(isFry) {
					fileName = "fry_" + mediaInfo.getMediaID() + ".oga";
					shouldCheckLength = false;
				} else {
					fileName = mediaInfo.getFileName();
					shouldCheckLength = true;
				}
				return fileName.equals(localFileName) && (shouldCheckLength == false || mediaInfo.getFileSize() == localFileLength);
			}
		};
	}
	
	public static Predicate<MediaInfo> mediaEquals(final long mediaID) {
		return new Predicate<MediaInfo>() {
		  @Override
		  public boolean apply(MediaInfo mediaInfo) {
			return mediaInfo.getMediaID() == mediaID;
		  }
		};
	}

	/**
	 * @return the media infos read from the given content uri
	 */
	public static List<MediaInfo> getPrimaryChannelMediaInfos(Context context, Uri contentUri) {
		ArrayList<MediaInfo> nowPlaying = new ArrayList<MediaInfo>();

		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(contentUri, null, null, null, null);

			if (cur == null || cur.getCount() == 0) {
				L.v("return: Primary Media plan is empty");
				return nowPlaying;
			}

			while (cur.moveToNext()) {
				MediaInfo mediaInfo = new MediaInfo(cur);
				nowPlaying.add(mediaInfo);
			}
		} catch (Exception e) {
			L.v("Error in getting primary media info");
			return nowPlaying;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return nowPlaying;
	}
	
	public static ArrayList<MediaInfo> getAllMediaPlanInfos(Context context, Uri contentUri) {
		ArrayList<MediaInfo> allMediaPlan = new ArrayList<MediaInfo>();

		Cursor cur = null;
		try {
			// get CiC media plans from config
			ArrayList<CiCWidgetSettings> cicMediaPlans = CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings(true);
			if(cicMediaPlans != null && cicMediaPlans.size() > 0) {
				for(CiCWidgetSettings cicMediaPlan : cicMediaPlans) {
					if(cicMediaPlan != null && cicMediaPlan.getCiCMediaPlan() != null && cicMediaPlan.getCiCMediaPlan().size() > 0) {
						allMediaPlan.addAll(cicMediaPlan.getCiCMediaPlan());
					}
				}
				L.v("Total no. of CiC media files:" + allMediaPlan.size());
			}

			cur = context.getContentResolver().query(contentUri, null, null, null, null);
			if (cur == null || cur.getCount() == 0) {
				L.v("return: Primary Media plan is empty");
			}else {
				while (cur.moveToNext()) {
					MediaInfo mediaInfo = new MediaInfo(cur);
					allMediaPlan.add(mediaInfo);
				}
			}
		} catch (Exception e) {
			L.v("Error in getting primary media plan");
			return allMediaPlan;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return allMediaPlan;
	}
	
	private static ArrayList<MediaInfo> getAudioMediaPlan(Context context, Uri contentUri) {
		ArrayList<MediaInfo> allMediaPlan = new ArrayList<MediaInfo>();

		Cursor cur = null;
		try {

			cur = context.getContentResolver().query(contentUri, null, null, null, null);
			if (cur == null || cur.getCount() == 0) {
				L.v("return: Primary Media plan is empty");
			} else {
				while (cur.moveToNext()) {
					MediaInfo mediaInfo = new MediaInfo(cur);
					allMediaPlan.add(mediaInfo);
				}
			}
		} catch (Exception e) {
			L.v("Error in getting primary media plan");
			return allMediaPlan;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return allMediaPlan;
	}

	private static class StorageSortedBySize implements Comparator<File> {
		// Used for sorting storages by their usable space.
		@Override
		public int compare(final File fileStorage1, final File fileStorage2) {
			if (fileStorage1.getUsableSpace() != fileStorage2.getUsableSpace()) {
				return fileStorage1.getUsableSpace() < fileStorage2.getUsableSpace() ? -1 : 1;
			}
			return 0;
		}
	}

	private static ArrayList<File> storageSortedBySize(List<File> sortedList) {
		List<File> list = new ArrayList<File>(sortedList);
		Collections.sort(list, new StorageSortedBySize());
		return (ArrayList<File>) list;
	}

	public static void deletePlayerConfig() {
		try {
			File file = new File(FileUtils.getInternalConfigurationDirectory(), "player_config_backup.ser");
			if(file.exists()) {
				FileUtils.deleteFile(file);
			}
		} catch (Exception e) {
			L.v("Error in deleting player config file");
		}
	}

}
