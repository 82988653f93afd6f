/*
 * Extracts archives in two ways. The zip4j routines start background extraction and then watch its
 * progress monitor, either by spinning on the calling thread or from a watcher thread that reports
 * to a Handler or a listener. The HTML5 routine copies entries itself with ZipInputStream and
 * skips any entry that would land outside the output directory. The epub and HTML5 routines both
 * drop the head of the shared Contants.LIST_BOOK_BEAN list and send a download-done broadcast on
 * success, and they send a list-refresh broadcast in every case.
 */
package com.BrivaRo.InfluenceReader.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * 压缩文件工具类
 *
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";
    /**
     * Only unZipFileWithProgress uses this, and only for encrypted archives.
     */
    private static final String password = "ZIP_PASSWORD_PLACEHOLDER";

    /**
     * Blocks the caller until extraction finishes, and only then deletes the archive. That order
     * keeps the delete from running while zip4j is still reading the file.
     */
    public static void unZipFileEpub(final String zipPath, String filePath, final Context context) {
    	System.out.println("===============epub解析");
        try {
            final File file = new File(zipPath);
            final ZipFile zFile = new ZipFile(file);
            // Entry names are decoded as GBK, so archives that store names in that charset extract
            // with correct file names.
            zFile.setFileNameCharset("GBK");
            if (!zFile.isValidZipFile()) {
                throw new ZipException("压缩文件不合法,可能被损坏.");
            }
            File destDir = new File(filePath);
            if (destDir.isDirectory() && !destDir.exists()) {
                destDir.mkdir();
            }
            final ProgressMonitor progressMonitor = zFile.getProgressMonitor();
            zFile.setRunInThread(true);
            // With run-in-thread set, extractAll returns at once. Extraction goes on in zip4j's
            // own thread and is tracked through progressMonitor.
            zFile.extractAll(filePath);
            //等解压完成再删除源文件、发广播（zip4j解压结束时把进度归零，所以看忙碌状态）
            while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
                Thread.yield();
            }
            //源文件删除
            file.delete();

            // The size check makes an empty list a no-op rather than an IndexOutOfBoundsException.
            if (Contants.LIST_BOOK_BEAN.size()>0) {
                   Contants.LIST_BOOK_BEAN.remove(0);
        	}
            Log.e("PurseAdapter", "发送了删除选项的广播");
    		Intent i_send = new Intent();
			i_send.setAction("com.ation.myBooks.buy.down");
			// This download-done broadcast is reached only when nothing above threw, unlike the
			// refresh broadcast in finally.
			context.sendBroadcast(i_send);
        } catch (ZipException e) {
            e.printStackTrace();
        } finally{
			// The refresh broadcast goes out after success and after a ZipException alike.
			Intent intent = new Intent();
			intent.setAction("com.ation.myBooks");
			context.sendBroadcast(intent);
			System.out.println("===============epub解析=-====更新列表的广播");
		}
    }

	public static void unZipFileHtml5(String zipFileName, String outputDirectory, Context context){
		System.out.println("===============Html5解析");
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileName));
			ZipEntry entry = null;
			// The trailing separator does not matter here, because isInsideDirectory compares
			// canonical paths.
			File baseDir = new File(outputDirectory + File.separator);
			while((entry = in.getNextEntry()) != null){
				String strEntry = entry.getName();
				Log.d(TAG, "unzipping file: " + strEntry);
				// Entries are resolved against the output directory before any write. With output
				// "/data/out", the entry "../a.txt" resolves to "/data/a.txt", which is not under
				// "/data/out/", so it is skipped.
				if(!isInsideDirectory(baseDir, new File(outputDirectory + File.separator + strEntry))){
					Log.d(TAG, "skip entry outside output directory: " + strEntry);
					continue;
				}
				if(entry.isDirectory()){
					Log.d(TAG, strEntry + "is a folder");
					// Directory entry names end in "/", so "img/" becomes "img".
					strEntry = strEntry.substring(0, strEntry.length() - 1);
					File f = new File(outputDirectory + File.separator + strEntry);
					f.mkdirs();
					Log.d(TAG, "mkdir " + outputDirectory + File.separator + strEntry);
				}else{
					Log.d(TAG, strEntry + "is a normal file");
					File f = new File(outputDirectory + File.separator + strEntry);
					// Parent folders are created here because a file entry can come before its
					// folder entry, or the archive may have no folder entries at all.
					f.getParentFile().mkdirs();
					f.createNewFile();
					FileOutputStream out = new FileOutputStream(f);
					byte[] by = new byte[1024];
					int c;
					// read() returns -1 at the end of the current entry, not the end of the
					// archive, so each file gets only its own bytes.
					while((c = in.read(by)) != -1){
						out.write(by, 0, c);
						out.flush();
					}
					out.close();
				}
			}
			in.close();
			if (Contants.LIST_BOOK_BEAN.size()>0) {
	             Contants.LIST_BOOK_BEAN.remove(0);
	      	}
	        Log.e("PurseAdapter", "发送了删除选项的广播");
			Intent i_send = new Intent();
			i_send.setAction("com.ation.myBooks.buy.down");
			context.sendBroadcast(i_send);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			Intent intent = new Intent();
			System.out.println("===============Html5解析====更新列表的广播");
			intent.setAction("com.ation.myBooks");
			context.sendBroadcast(intent);
			Log.d(TAG, "压缩文件已删除！");
		}
	}


	/**
	 * Canonical paths resolve "." and ".." before comparing. The separator is appended so that
	 * "/data/out2/a" does not pass a bare prefix check against "/data/out".
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// A target that resolves to the base itself, such as the entry "./", counts as inside.
		if (targetPath.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return targetPath.startsWith(basePath);
	}

	/**
	 * Invalid archives and extractAll failures throw ZipException to the caller right away. After
	 * that, progress and errors reach the caller only through the handler.
	 */
	public static void unZipFileWithProgress(final File zipFile, String filePath,
                                             final Handler handler, final boolean isDeleteZip) throws ZipException {
        ZipFile zFile = new ZipFile(zipFile);
        zFile.setFileNameCharset("GBK");
        if (!zFile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File destDir = new File(filePath);
        if (destDir.isDirectory() && !destDir.exists()) {
            destDir.mkdir();
        }
        if (zFile.isEncrypted()) {
            zFile.setPassword(ZipUtils.password);
        }

        final ProgressMonitor progressMonitor = zFile.getProgressMonitor();
        // With no handler, the watcher only waits until the monitor stops being busy and then runs
        // the cleanup. With a handler, it sends START, then a HANDLING message with a percent
        // every 5 ms, then COMPLETED.
        Thread checkRunThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(handler==null) {
                    	while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
                    		Thread.sleep(5);
                    	}
                    	return;
                    }
                    handler.sendEmptyMessage(CompressStatus.START);
                    while (true) {
                    	Thread.sleep(5);
                    	// zip4j解压结束时把进度归零，所以不再忙碌即是完成
                    	int percent = progressMonitor.getState() == ProgressMonitor.STATE_BUSY ? progressMonitor.getPercentDone() : 100;
                    	Bundle data = new Bundle();
                    	data.putInt(CompressStatus.PERCENT, percent);
                    	// A fresh Message is built each time, because a Message that is already
                    	// queued can't be sent again.
                    	Message message = new Message();
                    	message.what = CompressStatus.HANDLING;
                    	message.setData(data);
                    	handler.sendMessage(message);
                    	// The loop also ends if zip4j itself reports 100 while still busy. Either
                    	// way, COMPLETED is sent exactly once.
                    	if (percent >= 100) {
                    		handler.sendEmptyMessage(CompressStatus.COMPLETED);
                    		break;
                    	}
                    }
                } catch (InterruptedException e) {
                	// If the sleep is interrupted, an ERROR message is sent with the exception
                	// text under the ERROR_COM key.
                	Bundle data = new Bundle();
                	data.putString(CompressStatus.ERROR_COM, e.getMessage());
                	Message message = new Message();
                	message.what = CompressStatus.ERROR;
                	message.setData(data);
                	handler.sendMessage(message);
                    e.printStackTrace();
                } finally {
                    //源文件删除
                    if (isDeleteZip) {
                        // This runs in finally, so the archive is deleted after the watcher
                        // finishes, whether by completion or interruption.
                        zipFile.delete();
                    }
                }
            }
        });
        zFile.setRunInThread(true);
        zFile.extractAll(filePath);
        // The watcher starts only after extractAll has returned, so it polls a monitor that
        // extraction is already using.
        checkRunThread.start();
    }
    
    /**
     * Called from the watcher thread, not from the thread that started the extraction.
     */
    public interface OnCompleteListener {
        public void onComplete();
    }
    
    /**
     * Returns at once and calls the listener later, once extraction ends. If a ZipException occurs
     * before extraction starts, the listener is never called.
     */
    public static void unZipFile(String zipPath,String filePath,final OnCompleteListener listener){
    	try {
            final File file = new File(zipPath);
            final ZipFile zFile = new ZipFile(file);
            zFile.setFileNameCharset("GBK");
            if (!zFile.isValidZipFile()) {
                throw new ZipException("压缩文件不合法,可能被损坏.");
            }
            File destDir = new File(filePath);
            if (destDir.isDirectory() && !destDir.exists()) {
                destDir.mkdir();
            }
            final ProgressMonitor progressMonitor = zFile.getProgressMonitor();
            Thread checkRunThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    //循环判断解压是否完成, 完成后回调
                    while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
                        Thread.yield();
                    }
                    // This runs on the watcher thread, so any UI work in the listener must be
                    // posted to the main thread.
                    listener.onComplete();
                }
            });
            zFile.setRunInThread(true);
            zFile.extractAll(filePath);
            checkRunThread.start();

        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defines the what codes for the progress messages sent to the Handler, and the Bundle keys
     * that carry the percent and the error text.
     */
    public class CompressStatus {
        public static final int START = 10000;
        public static final int HANDLING = 10001;
        public static final int COMPLETED = 10002;
        public static final int ERROR = 10003;
        public static final String PERCENT = "PERCENT";
        public static final String ERROR_COM = "ERROR";
    }
}
