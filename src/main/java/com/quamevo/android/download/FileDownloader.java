/*
 * Fetches a file over HTTP in parallel ranges. The constructor must succeed first: it asks the
 * server once for the length, refusing a non-200 reply or a missing length, and checks SD free
 * space. download then preallocates the file, starts one thread per range and joins them all. The
 * threads share a byte counter guarded by the object's lock and report the running total to the
 * listener. shutdowmDownload sets a volatile flag that each thread checks before its next read,
 * after which download returns the partial count instead of throwing.
 */
package com.quamevo.android.download;

import android.content.Context;
import android.os.Environment;

import com.quamevo.android.base.IDownloadProgressListener;
import com.quamevo.android.utils.AndroidUtil;
import com.quamevo.exception.SDErrorException;
import com.quamevo.http.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * 多线程文件下载器：文件分成 threadNum 段，每段用 Range 请求同时下载
 */
public class FileDownloader {

	private final String mUrl;
	private final File mSaveFile;
	private final int mThreadNum;
	private final long mFileSize;
	/**
	 * Total bytes written by all threads. It is changed under this object's lock, and download
	 * reads it only after every thread has joined.
	 */
	private long mDownloadSize = 0;
	/**
	 * Volatile so that a stop requested from any thread is seen by every worker at its next loop
	 * check.
	 */
	private volatile boolean mShutdown = false;
	/**
	 * Holds the IOException of a failed part. If several parts fail, whichever thread wrote last
	 * is the one kept.
	 */
	private IOException mError;

	/**
	 * @throws SDErrorException 保存到SD卡而SD卡剩余空间不足
	 */
	public FileDownloader(Context context, String url, File saveFile, int threadNum) throws IOException, SDErrorException {
		mUrl = url;
		mSaveFile = saveFile;
		mThreadNum = threadNum;
		HttpURLConnection conn = HttpUtils.open(mUrl);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || conn.getContentLengthLong() <= 0) {
				throw new IOException("unknown file size: HTTP " + conn.getResponseCode() + " " + url);
			}
			mFileSize = conn.getContentLengthLong();
		} finally {
			conn.disconnect();
		}
		// The space check applies only when external storage is available and the target lies
		// under it. Free space comes in megabytes, hence the conversion: 5 MB free is 5,242,880
		// bytes, so a 6,000,000-byte file is refused.
		if (AndroidUtil.isSDCardEnable()
				&& saveFile.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
				&& AndroidUtil.getFreeSpaceOnSd() * 1024L * 1024L < mFileSize) {
			throw new SDErrorException("SD card has " + AndroidUtil.getFreeSpaceOnSd() + "MB free, " + mFileSize + " bytes needed");
		}
	}

	/**
	 * 开始下载，下载过程中把已下载的字节数告诉 listener
	 * @return 已下载的字节数
	 */
	public long download(final IDownloadProgressListener listener) throws IOException, InterruptedException {
		mSaveFile.getAbsoluteFile().getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(mSaveFile, "rw");
		// Preallocating the full length lets each thread seek to its own offset in the same file
		// without waiting for earlier parts.
		file.setLength(mFileSize);
		file.close();
		// Ceiling division, so the ranges cover every byte. For example, 10 bytes over 3 threads
		// gives a block of 4 and the ranges 0-3, 4-7 and 8-9.
		long block = (mFileSize + mThreadNum - 1) / mThreadNum;
		Thread[] threads = new Thread[mThreadNum];
		for (int i = 0; i < mThreadNum; i++) {
			final long start = i * block;
			// Range ends are inclusive, hence the minus one. With 2 bytes over 3 threads the block
			// is 1, so the third part gets start 2 and end 1, and downloadPart returns at once.
			final long end = Math.min(mFileSize, start + block) - 1;
			threads[i] = new Thread(new Runnable() {
				public void run() {
					try {
						downloadPart(start, end, listener);
					} catch (IOException e) {
						mError = e;
					}
				}
			});
			threads[i].start();
		}
		try {
			for (Thread thread : threads) {
				thread.join();
			}
		} catch (InterruptedException e) {
			// When the waiting caller is interrupted, the workers are told to stop before the
			// interruption is rethrown.
			shutdowmDownload();
			throw e;
		}
		// Errors are ignored once shutdown is set, so a stopped download returns its partial count
		// rather than failing.
		if (mError != null && !mShutdown) {
			throw mError;
		}
		return mDownloadSize;
	}

	private void downloadPart(long start, long end, IDownloadProgressListener listener) throws IOException {
		if (start > end || mShutdown) {
			return;
		}
		HttpURLConnection conn = HttpUtils.open(mUrl);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		RandomAccessFile file = new RandomAccessFile(mSaveFile, "rw");
		try {
			// A plain 200 reply means the server ignored the Range header and would send the whole
			// file into this offset, so only 206 is accepted.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("no partial content: HTTP " + conn.getResponseCode() + " " + mUrl);
			}
			file.seek(start);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			for (int len; !mShutdown && (len = in.read(buffer)) != -1;) {
				file.write(buffer, 0, len);
				// The lock keeps the shared total exact and serialises listener calls. The
				// listener therefore never runs on two threads at once and always sees an
				// increasing total.
				synchronized (this) {
					mDownloadSize += len;
					listener.onProgressChanged(mDownloadSize);
				}
			}
		} finally {
			file.close();
			conn.disconnect();
		}
	}

	public void shutdowmDownload() {
		mShutdown = true;
	}

	public boolean isShutdowm() {
		return mShutdown;
	}

	/**
	 * Only a download that ran to the end reaches equality; a stopped one stays below the size.
	 */
	public synchronized boolean isDownloadFinished() {
		return mDownloadSize == mFileSize;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public File getSaveFile() {
		return mSaveFile;
	}
}
