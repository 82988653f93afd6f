/*
 * encrypt and decrypt both go through xorCopy, which XORs with the same repeating key starting at
 * offset 0, so applying it twice restores the original bytes. readFileLastByte is how encrypt, and
 * the code that opens books, tell the two forms apart by the trailing marker.
 */
package com.BrivaRo.InfluenceReader.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 书籍文件加解密。加密文件格式：原文件每个字节与固定密钥循环异或，末尾追加6字节标记"docldm"。
 * 下载解压后加密，阅读前读末尾标记，是加密文件则解密到临时文件再打开。
 */
public class FileEncryptAndDecrypt {
	/** 加密文件末尾的标记，也是异或的固定密钥 */
	private static final String MARK = "docldm";
	private static final byte[] KEY = MARK.getBytes();

	/**
	 * 加密文件（原地替换）。已带标记的文件不再加密。解密不带密钥，故用类内固定密钥，key只是调用方的约定，不参与运算。
	 */
	public static void encrypt(String path, String key, Context context) throws IOException {
		// A plain file whose own last six bytes happen to match the marker is left as it is.
		if (MARK.equals(readFileLastByte(path, KEY.length))) {
			return;
		}
		File file = new File(path);
		// 先写临时文件再改名，读取方看到的总是完整的明文或密文
		File temp = new File(path + ".tmp");
		xorCopy(file, file.length(), temp, KEY);
		if (!temp.renameTo(file)) {
			temp.delete();
			throw new IOException("加密文件改名失败: " + path);
		}
	}

	/** 读取文件末尾n个字节的文本，文件不足n字节时返回null */
	public static String readFileLastByte(String path, int n) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			// A file shorter than n bytes returns null and so is treated as unencrypted.
			if (raf.length() < n) {
				return null;
			}
			byte[] last = new byte[n];
			raf.seek(raf.length() - n);
			raf.readFully(last);
			return new String(last, "UTF-8");
		} finally {
			raf.close();
		}
	}

	/** 去掉末尾n字节的标记，解密到destPath，返回destPath */
	public static String decrypt(String srcPath, String destPath, int n) throws IOException {
		File src = new File(srcPath);
		// Only the first length minus n bytes are copied, so the marker is not decoded; a 20-byte
		// file with n set to 6 yields 14 bytes.
		xorCopy(src, src.length() - n, new File(destPath), new byte[0]);
		return destPath;
	}

	/** 把src的前length个字节与KEY异或写入dest，再写入trailer */
	private static void xorCopy(File src, long length, File dest, byte[] trailer) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[8192];
			long pos = 0;
			int len;
			// Each read is capped at the bytes still allowed, so the copy stops exactly at length
			// even if the file continues.
			while (pos < length && (len = in.read(buf, 0, (int) Math.min(buf.length, length - pos))) > 0) {
				for (int i = 0; i < len; i++) {
					// The key index follows the absolute offset, not the index within the buffer,
					// so byte 7 always uses KEY[1] whatever the chunk size.
					buf[i] ^= KEY[(int) ((pos + i) % KEY.length)];
				}
				out.write(buf, 0, len);
				pos += len;
			}
			out.write(trailer);
		} finally {
			in.close();
			out.close();
		}
	}
}
