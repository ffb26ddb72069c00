/*
 * Builds the SDK's directory paths on external storage, creating each folder on demand, and holds
 * file utilities used with them: copying, recursive deletion, free-space measurement, compressing
 * an image into a new cache file, and estimating an AMR recording's length. Most directories sit
 * under a root made of the storage root, "LorvoVia" and Auto_AppDefine.DEFINE_APP_GAME_FROM; the
 * audio directory sits under the image loader's disk cache instead. compressSrcFileToSdcardFile
 * relies on cacheCreateCacheFileByFileNameForPic to get a new file in the picture cache directory.
 */
package com.LorvoVia.sdk.helper;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.utils.AUTODEBUG;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class Auto_FileHelper {
	private final static String M_LOCAL_PIC = "save_pic";

	private final static String M_STR_APP_DIR_PACKAGE_NAME = Auto_AppDefine.DEFINE_APP_GAME_FROM;
	private final static String M_STR_APP_DIR_PIC = ".auto_pic_im";// 图片缓存
	private final static String M_STR_APP_DIR_AUDIO = ".audio_x";// 音频缓存目录
	private final static String M_STR_APP_DIR_ROOT_NAME = "auto_sdk";// 应用目录
	private final static String M_STR_APP_DIR_DEFAULT_PHOTOGRAPHED_NAME = "auto_pic";// 拍照缓存到应用目录(默认)
	private final static String M_STR_APP_DIR_ROOT_NEW_NAME = "LorvoVia";
	private final static String M_STR_APP_DIR_DOWNLOAD = "DownLoad";
	

 
	/**
	 * default photo dir
	 * @return
	 */
	public static String getAppDirDefaultPic() {
		// Like the other directory getters, this returns a path ending in "/" and calls mkdirs
		// when the folder is missing, without checking whether creation succeeded.
		String dir = getAppDirForRoot() + M_STR_APP_DIR_DEFAULT_PHOTOGRAPHED_NAME + "/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}
	
	/**
	 * log save Path
	 */
	public static String getAppDirForLog() {
		String dir = getAppDirForRoot() + "log" + "/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}
	/**
	 * get SD card root Path
	 * 
	 * @return
	 */
	public static String getSdcardRootDir() {
		// The other directory paths here, except the audio one, start from this value.
		String rootSdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/";
		com.LorvoVia.sdk.utils.AUTODEBUG.v("getSdcardRootDir", rootSdcardDir);
		return rootSdcardDir;
	}
	/**
	 *  get app image root dir
	 */
	public static String getAppImageLoaderDirForRoot() {
		// The literal "LorvoVia" equals M_STR_APP_DIR_ROOT_NEW_NAME, so this resolves to the same
		// directory as getAppDirForRoot.
		String dir = getSdcardRootDir() + "LorvoVia" + "/" + M_STR_APP_DIR_PACKAGE_NAME + "/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	       
	    }
	

	public static String getAppDownLoadDirForRoot() {
		String dir = getSdcardRootDir() + M_STR_APP_DIR_ROOT_NEW_NAME + "/" + M_STR_APP_DIR_DOWNLOAD+ "/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}
	
	/**
	 * get  root Path
	 * 
	 * @return
	 */
	public static String getAppDirForRoot() {
		String dir = getSdcardRootDir() + M_STR_APP_DIR_ROOT_NEW_NAME + "/" + M_STR_APP_DIR_PACKAGE_NAME + "/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}
	

	/**
	 * get save pic Path
	 */
	public static String getAppDirForSavePic() {
		String dir = getAppDirForRoot() + M_LOCAL_PIC + "/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	/**
	 * 得到图片的缓存路径
	 */
	public static String getAppDirForPic() {

		String dir = getAppDirForRoot() + M_STR_APP_DIR_PIC + "/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	/**
	 * 得到音频的缓存路径
	 */
	public static String getAppDirForAudio() {
		// Built on the image loader's disk cache directory, so audio files sit beside cached
		// images rather than under the app root.
		String dir = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/"
				+ M_STR_APP_DIR_AUDIO + "/";
		AUTODEBUG.v("getAppDirForAudio", dir);
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}

	/**
	 * check file
	 * 
	 * @param filename
	 * @return
	 */
	public static boolean fileExist(String filename) {
		File file = new File(filename);

		return file.exists();
	}
	
	
	 public  static  boolean  CopySdcardFile(File srcFile ,File dstFile,Boolean replacementFlag){
		 // Returns false without touching the target when the source is missing, not a regular
		 // file, or unreadable.
		 if(srcFile.exists()==false||srcFile.isFile()==false||srcFile.canRead()==false)
			 return false;
		 if(dstFile.getParentFile().exists()==false)
			 dstFile.getParentFile().mkdirs();
		 
		 // FileOutputStream truncates an existing file anyway, so the flag only adds a delete
		 // first; the target's content is replaced either way.
		 if(dstFile.exists()&&replacementFlag==true)
			 dstFile.delete();
		 
		 try{
			 FileInputStream fileInputStream = new FileInputStream(srcFile);
			 FileOutputStream fileOutputStream = new FileOutputStream(dstFile);
			 
			 int length;
			 byte[] buffer = new byte[1024];
			 // Copies in 1 KB chunks until read returns no more bytes; any exception is printed
			 // and the method returns false.
			 while((length = fileInputStream.read(buffer))>0)
				 fileOutputStream.write(buffer, 0, length);
			 
			 fileInputStream.close();
			 fileOutputStream.close();
			 return true;
		 }catch (Exception e) {
			e.printStackTrace();
		}
		 return false;
	 }
	 /**
		 * 获取可用存储空间大小
		 * 
		 * @return
		 */
		@SuppressWarnings("deprecation")
		@TargetApi(18)
		public static long getAvailableStorage() {
			try {
				StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
				long blockSize;
				long availableBlocks;
				if (Build.VERSION.SDK_INT >= 18) {
					blockSize = statfs.getBlockSizeLong();
					availableBlocks = statfs.getAvailableBlocksLong();
				} else {
					blockSize = statfs.getBlockSize();
					availableBlocks = statfs.getAvailableBlocks();
				}
				// Free bytes are block size times available blocks, for example 4096 × 1,000,000 =
				// 4,096,000,000. From API 18 the long getters are used, and any failure returns 0.
				return blockSize * availableBlocks;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
			
		}
		
		/**
		 * 删除文件或文件夹
		 * 
		 * @param dir
		 */
		public static void deleteFolder(String dir) {
			deleteFolder(new File(dir));
		}
		public static void deleteFolder(File file) {
			// Deletes depth-first so each directory is emptied before its own delete; a null
			// listFiles result is handled like an empty folder, and a path that does not exist is
			// left alone.
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
					return;
				}
				for (int i = 0; i < files.length; i++) {
					deleteFolder(files[i]);
				}
				file.delete();
			}
		}
		/**
		 * 压缩图片并保存到指定目录
		 * 
		 * @param srcPath
		 * @param desWidth
		 * @param desHeight
		 * @param isPng
		 * @return
		 */
		public static String compressSrcFileToSdcardFile(String srcPath,int desWidth, int desHeight, Boolean isPng) {

			String desFilePath = null;
			ArrayList<Integer> resList = Auto_BitmapHelper.getBitmapSize(srcPath);

			// desWidth is replaced by the first size value when either size value is below
			// desWidth: sizes 800 and 600 with desWidth 1024 give 800, while sizes 2000 and 1500
			// keep 1024. desHeight is passed on unchanged.
			desWidth = (resList.get(0) < desWidth || resList.get(1) < desWidth ? resList
					.get(0) : desWidth);
			Bitmap bitmap = Auto_BitmapHelper.loadAndAdjustSizeByFileName(
					srcPath, desWidth, desHeight);

			// A failed load returns null and creates no cache file; otherwise the bitmap is saved
			// as PNG, or as JPEG at quality 70, and then freed.
			if (bitmap != null) {
				desFilePath = cacheCreateCacheFileByFileNameForPic();
				if (isPng)
					Auto_BitmapHelper.saveBitmapToDiskFile(bitmap,
							desFilePath);
				else {
					Auto_BitmapHelper.saveBitmapToDiskFileByJpeg(
							bitmap, desFilePath, 70);
				}
				Auto_BitmapHelper.free(bitmap);
			}
			return desFilePath;
           
			
		}
	    /**
	     *根据文件名 创建本地文件缓存地址
	     * @return
	     */
	    public static String cacheCreateCacheFileByFileNameForPic() {
	    	
			String strFileName = Auto_PhoneHelper.uuidCreate() + ".jpg";
			StringBuilder temp = new StringBuilder();
			String substring = strFileName.substring(0, 5);
			for (int idx = 0; idx < substring.length(); idx++) {
				temp.append(substring.substring(idx, idx + 1));
				temp.append("/");
			}

			temp.delete(0, temp.length());
			String ret = getAppDirForPic() + temp.toString();
			
			File dir = new File(ret);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The result is the picture cache directory plus a name from
			// Auto_PhoneHelper.uuidCreate() ending in ".jpg"; an empty file is created at that
			// path, and a creation failure is ignored and the path still returned.
			ret += strFileName;
			File file = new File(ret);
			if (!file.exists())
			{
				try {
					file.createNewFile();
				} catch (IOException e) {
				}
				
			}
			return ret;
		}
	    
		/**
		 * 得到Amr的长度
		 * @return 声音文件长度
		 */
		public static long getAmrDuration(File file) throws IOException {
			// Walks the frames from byte offset 6: bits 3 to 6 of each header byte index
			// packedSize, and the position advances by that entry plus one while frames are
			// counted. The result is frameCount × 20 added to -1, or to (length - 6) / 650 when a
			// read fails at the end. A 6-byte file gives 0, and a walk that steps past the end
			// keeps the -1.
			long duration = -1;
			int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
			RandomAccessFile randomAccessFile = null;
			try {
				randomAccessFile = new RandomAccessFile(file, "rw");
				long length = file.length();// 文件的长度
				int pos = 6;// 设置初始位置
				int frameCount = 0;// 初始帧数
				int packedPos = -1;
				byte[] datas = new byte[1];// 初始数据值
				while (pos <= length) {
					randomAccessFile.seek(pos);
					if (randomAccessFile.read(datas, 0, 1) != 1) {
						duration = length > 0 ? ((length - 6) / 650) : 0;
						break;
					}
					packedPos = (datas[0] >> 3) & 0x0F;
					pos += packedSize[packedPos] + 1;
					frameCount++;
				}
				duration += frameCount * 20;// 帧数*20
			} finally {
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
			}
			return duration;
		}
}
