/*
 * Drives a printer over an IComm link by building command byte arrays and either writing them at
 * once or queuing them for a background thread. Most content and formatting calls (text, barcodes,
 * QR codes, images, font, gray) copy their bytes into mMemLinked through sendMemData, while
 * sendRealData writes straight to the link under the object lock. commOpen starts readStatueThread
 * on a one-worker executor; it parses status replies into the statue_* fields and, once
 * startPrintFlag is set and PrnStatus_Api reports 136, drains the queue in batches. A link must be
 * opened through PrnOpen_Api or PrnSelectModule_Api before content is sent, and commClose sets
 * userCancle so the reader loop ends.
 */
package com.melmerio.appsdk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.melmerio.appsdk.print.comm.IComm;
import com.melmerio.appsdk.print.utils.GpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BYPrint implements IPrinter {
	private static final String TAG = "BYPrint";
	IComm mComm;
	/**
	 * Has one worker, so a reader submitted by a later commOpen only starts after the previous
	 * reader loop has exited.
	 */
	private ExecutorService mSingleThreadExecutor;
	/**
	 * Pending command chunks, filled by sendMemData and drained by the reader thread; cleared by
	 * commOpen, PrnClrBuff_Api, and by PrnStart_Api when a job ends badly.
	 */
	LinkedBlockingQueue<byte[]> mMemLinked;
	/**
	 * Besides queuing its own commands, this flag makes PrnFontSet_Api OR 0x80 into both font
	 * bytes.
	 */
	boolean lineThrough = false;
	/**
	 * True when the last queued text did not end in 0x0a; PrnMemData checks it before barcodes, QR
	 * codes and print starts.
	 */
	boolean isNeedLn = false;
	short leftInd = 0;
	/**
	 * Alignment last queued; printSetAlign_Api compares against it to skip repeats, so it must
	 * match what the printer holds, which is why PrnClrBuff_Api resets it.
	 */
	int alain = 0;
	boolean isInvert = false;
	/**
	 * Starts at -1, outside the 0..2 sizes, so the first printAddText_Api call always queues a
	 * font command.
	 */
	int fontSize = -1;

	/**
	 * Starts true; commOpen clears it, and the reader loop exits when it is true and no byte was
	 * read.
	 */
	boolean userCancle = true; // 用户是否关闭

	boolean isSupportMemPrint = true; // 是否支持编程打印
	boolean startPrintFlag = false; // 只有在启动编程打印后才能用进程发送

	public BYPrint(IComm port) {
		this.mComm = port;
		// The reader loop never returns while connected, so this single worker is taken up by it
		// for the whole session.
		mSingleThreadExecutor = new ThreadPoolExecutor(1, 1, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		mMemLinked = new LinkedBlockingQueue<byte[]>();
	}

	/**
	 * Returns 0 without starting another reader when the link is already connected; otherwise the
	 * return value is the result of mComm.commOpen.
	 */
	int commOpen(Bundle bd) {
		userCancle = false;
		statue_is_busy = 0;
		if (mComm.isConnect()) {
			return 0;
		}
		statue_is_connected = 0;
		logE("正在打开通信接口");
		int ret = mComm.commOpen(bd);
		if (ret != 0) {
			logE("");
			// Restoring the cancel flag keeps the state the same as if the link had never been
			// opened.
			userCancle = true;
		} else {
			logE("");
			statue_is_connected = 1;
			// The reader starts before printInitCmd so replies turned on by asbOper are picked up.
			mSingleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					readStatueThread();
				}
			});
			printInitCmd();
			// Cleared after the init commands, which are written directly and never queued, so
			// only chunks from before the open are dropped.
			mMemLinked.clear();
		}
		return ret;
	}

	int commClose() {
		// Set first so the reader loop sees it on its next idle pass and stops.
		userCancle = true;
		statue_is_busy = 0;
		statue_is_connected = 0;
		if (!mComm.isConnect()) {
			return 0;
		}
		logE("正在关闭通信接口");
		mComm.commClose();
		logE("关闭通信接口成功");
		sleepMs(500);
		return 0;
	}

	int statue_no_paper = 0;
	int statue_hot_error = 0;
	int statue_hot_value = 0;
	int statue_printing = 0;
	boolean asbOn = false;

	synchronized void setPrintingStatue(int statue) {
		this.statue_printing = statue;
	}

	int statue_is_connected = 0;
	int statue_is_busy = 0;
	int asbPos = 0;

	/**
	 * Runs on the executor until userCancle is set. Each pass reads one byte only while asbOn is
	 * true; with nothing read it may send queued data and then sleeps 100 ms. Read bytes go
	 * through a four-step state machine: 0x1b, then 0x76, then a flag byte, then a value byte.
	 */
	void readStatueThread() {
		logE("RUN read thread");
		byte[] rp_buf = new byte[16];
		int readNum = 0;
		asbPos = 0;
		boolean isCanRead = true;
		int r_size = 0;
		while (true) {
			r_size = 0;
			if (asbOn) {
				r_size = mComm.commRead(rp_buf, 1, 0);
			}
			if (r_size <= 0) {
				if (userCancle) {
					logE("STOP read thread");
					break;
				}
				// Queued data goes out only when the job was started, the previous batch has seen
				// a reply byte, and PrnStatus_Api returns 136, which needs a connected link, a
				// successful write and both error flags at 0.
				if (startPrintFlag && isCanRead && mMemLinked.size() > 0
						&& PrnStatus_Api() == 136) {
					int pSize = 0;
					byte[] buf = new byte[2048];
					byte[] bytes;
					// pack queued chunks into one buffer until it would overflow
					while (true) {
						bytes = mMemLinked.poll();
						if (bytes == null) {
							break;
						}
						// A chunk that would make the batch reach 2048 bytes stays in bytes and is
						// sent by itself below. Example: chunks of 1500 and 600 bytes give 1500 +
						// 600 = 2100 >= 2048, so a 1500-byte batch is sent, then the 600-byte
						// chunk alone; a single image chunk of 2048 bytes or more is always sent
						// alone.
						if (pSize + bytes.length >= buf.length) {
							break;
						}
						System.arraycopy(bytes, 0, buf, pSize, bytes.length);
						pSize += bytes.length;
					}
					if (pSize > 0) {
						// From the second batch on, replies are turned on again and sending waits
						// until at least one status byte arrives, which sets isCanRead back to
						// true.
						if (readNum > 0) {
							asbOper(true);
							isCanRead = false;
						}
						logE("" + pSize);
						int ret = sendRealData(buf, pSize);
						logE("线程发送 完成：" + ret);
						readNum++;
					}
					if (bytes != null) {
						logE("" + bytes.length);
						int ret = sendRealData(bytes, bytes.length);// 线程提交
						logE("线程发送 完成：" + ret);
						// Skips the sleep so the remaining queue is drained right away.
						continue;
					}
				}
				sleepMs(100);
				continue;
			}

			if (r_size > 0) {
				logI(String.format("read:0x%02x", rp_buf[0]));
				if (asbPos == 0) {
					if (rp_buf[0] == 0x1b) {
						asbPos++;
					}
				} else if (asbPos == 1) {
					if (rp_buf[0] == 0x76) {
						asbPos++;
					} else {
						asbPos = 0;
					}
				} else if (asbPos == 2) {
					// Bit 0 of the flag byte is the no-paper flag, bit 1 the hot-error flag and
					// bit 2 the printing flag.
					statue_no_paper = (((rp_buf[0] >> 0) & 1));
					statue_hot_error = (((rp_buf[0] >> 1) & 1));
					int pirnt = (((rp_buf[0] >> 2) & 1));
					// While queued data remains in a started job, printing is forced to 1 so
					// printQueryStatus_Api keeps returning 20 and PrnStart_Api keeps waiting.
					if (mMemLinked.size() > 0 && startPrintFlag) {
						logE("" + pirnt);
						pirnt = 1;
					}
					setPrintingStatue(pirnt);
					if (statue_printing == 0) {
						logE("");
					} else {
						logE("");
					}
					if (statue_no_paper == 0) {
						logE("");
					} else {
						logE("");
					}
					if (statue_hot_error == 0) {
						logE("");
					} else {
						logE("");
					}
					asbPos++;
				} else if (asbPos == 3) {
					// The byte is sign-extended, so reply values of 0x80 and above are stored as
					// negatives.
					statue_hot_value = rp_buf[0];
					logE(String.format("", statue_hot_value));
					asbPos = 0;
				}
				isCanRead = true;
			}
		}

	}

	/**
	 * Written directly, not queued; asbOn is set first so the reader begins or stops reading
	 * together with the command.
	 */
	void asbOper(boolean open) {
		logE("" + open);
		byte[] data = new byte[3];
		data[0] = 0x1d;
		data[1] = 0x61;
		if (open) {
			data[2] = 1;
		} else {
			data[2] = 0;
		}
		asbOn = open;
		sendRealData(data, data.length);
	}

	void cleanBuf(boolean up) {
		byte[] data = new byte[3];
		logE("" + up);
		data[0] = 0x1d;
		data[1] = 0x7e;
		if (up) {
			data[2] = 1;
		} else {
			data[2] = 0;
		}
		sendRealData(data, data.length);
	}

	/**
	 * With isSupportMemPrint true (the default) the flag is cleared, so queued data waits for
	 * printStartPrint_Api or PrnStart_Api; otherwise the queue is drained as soon as data arrives.
	 */
	void printInitCmd() {
		byte[] data = { 0x1b, 0x40 };
		sendRealData(data, data.length);
		asbOper(true);
		if (!isSupportMemPrint) {
			cleanBuf(true);
			startPrintFlag = true;
		} else {
			startPrintFlag = false;
		}
	}

	/**
	 * Synchronized so writes from the reader thread and caller threads never interleave; any
	 * nonzero commWrite result marks the link busy.
	 */
	synchronized int sendRealData(byte[] data, int size) {
		int ret = 0;
		ret = mComm.commWrite(data, size, 500);
		if (ret != 0) {
			statue_is_busy = 1;
		} else {
			statue_is_busy = 0;
		}
		return ret;
	}

	/**
	 * Queues a copy of the first size bytes, so callers may reuse their array, as
	 * printSetLineThrough_Api does; returns -1 when subBytes yields null.
	 */
	int sendMemData(byte[] data, int size) {
		byte[] subData = BYPrint.subBytes(data, 0, size);
		if (subData == null) {
			return -1;
		}
		mMemLinked.offer(subData);
		return 0;
	}

	/**
	 * Adds status 20 on top of PrnStatus_Api: a ready result of 136 becomes 20 while
	 * statue_printing is nonzero.
	 */
	@Override
	public int printQueryStatus_Api() {
		int status = PrnStatus_Api();
		if (status == 136) {
			if (statue_printing != 0) {
				// still printing
				status = 20;
			}
		}
		return status;
	}

	@Override
	public int printPaperFeed_Api(int dot) {
		// PrnStep_Api returns 0 on success and 1 on failure; this method maps its 0 to 1.
		int ret = PrnStep_Api(dot);
		if (ret == 0) {
			ret = 1;
		}
		return ret;
	}

	@Override
	public void printSetLineThrough_Api(boolean flag) {
		lineThrough = flag;
		byte[] pData = new byte[3];
		pData[0] = 0x1b;
		pData[1] = 0x2d;
		if (flag) {
			pData[2] = 2;
		} else {
			pData[2] = 0;
		}
		sendMemData(pData, pData.length);
		pData[0] = 0x1c;
		pData[1] = 0x2d;
		if (flag) {
			pData[2] = 2;
		} else {
			pData[2] = 0;
		}
		sendMemData(pData, pData.length);
	}

	@Override
	public void printSetAlign_Api(int align) {
		// Out-of-range values fall back to 0, and nothing is queued when the alignment is
		// unchanged.
		if (align < 0 || align > 2) {
			align = 0;
		}
		if (alain != align) {
			alain = align;
			printSetAlign(alain);
		}
	}

	private void printSetAlign(int align) {
		byte[] pData = {};
		sendMemData(pData, 3);
	}

	@Override
	public void printSetGray_Api(int gray) {
		PrnSetGray_Api(gray);
	}

	@Override
	public void printSetInvert_Api(boolean flag) {
		byte[] pData = new byte[3];

		pData[0] = 0x1d;
		pData[1] = 0x42;
		if (flag) {
			pData[2] = 1;
		} else {
			pData[2] = 0;
		}
		sendMemData(pData, pData.length);

		isInvert = flag;
	}

	@Override
	public void printAddText_Api(int size, int align, String text) {
		// Sizes outside 0..2 become 1, and the font command is queued only when the size differs
		// from the cached fontSize.
		if (size < 0 || size > 2) {
			size = 1;
		}
		if (size != fontSize) {
			int withMm = 16;
			int heightMm = 24;
			int format = 0;
			if (size == 0) {
				withMm = 16;
				heightMm = 16;
				format = 0;
			} else if (size == 1) {
				withMm = 24;
				heightMm = 24;
				format = 0;
			} else if (size == 2) {
				// Worked through PrnFontSet_Api, size 2 (16, 16, 0xff) gives a first byte of 1 |
				// 0x20 | 0x10 = 0x31, a second byte of 0x04 | 0x08 = 0x0c and a height byte of 3.
				withMm = 16;
				heightMm = 16;
				format = 0xff;
			}
			fontSize = size;

			PrnFontSet_Api(withMm, heightMm, format);
		}
		// Alignment is queued after any font change and before the text itself.
		printSetAlign_Api(align);
		try {
			setPrintingStatue(1);
			byte[] pData = text.getBytes("");
			int ret = sendMemData(pData, pData.length);
			if (ret == 0) {
				// Unlike PrnStr_Api, no newline is appended here, so isNeedLn records whether one
				// is still owed.
				if (pData[pData.length - 1] == 0x0a) {
					isNeedLn = false;
				} else {
					isNeedLn = true;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void printAddBarCode_Api(int align, int width, int height,
			boolean printText, String text) {
		printAddBarCode_Api(align, width, height, printText, text, "CODE_128");

	}

	@Override
	public void printAddBarCode_Api(int align, int width, int height,
			boolean printText, String text, String allBarName) {
		setPrintingStatue(1);
		// Queues any owed line break first so the barcode starts on its own line.
		PrnMemData();
		printSetAlign_Api(align);
		byte[] pData = new byte[256];
		pData[0] = 0x1d;
		pData[1] = 0x68;
		// Values are split low byte then high byte; a height of 300 gives 0x2c, 0x01.
		pData[2] = (byte) (height & 0x00ff);
		pData[3] = (byte) ((height / 256) & 0x00ff);
		sendMemData(pData, 4);
		pData[0] = 0x1d;
		pData[1] = 0x77;
		pData[2] = (byte) (width & 0x00ff);
		pData[3] = (byte) ((width / 256) & 0x00ff);
		sendMemData(pData, 4);
		pData[0] = 0x1D;
		pData[1] = 0x6B;
		if (allBarName == null) {
			allBarName = "CODE_128";
		}
		// CODE_39, CODABAR and CODE_93 select 69, 71 and 72; a name matched by no branch selects
		// 73.
		if (allBarName.contentEquals("")) {
			pData[2] = 65;
		} else if (allBarName.contentEquals("")) {
			pData[2] = 66;
		} else if (allBarName.contentEquals("")) {
			pData[2] = 67;
		} else if (allBarName.contentEquals("")) {
			pData[2] = 68;
		} else if (allBarName.contentEquals("CODE_39")) {
			pData[2] = 69;
		} else if (allBarName.contentEquals("")) {
			pData[2] = 70;
		} else if (allBarName.contentEquals("CODABAR")) {
			pData[2] = 71;
		} else if (allBarName.contentEquals("CODE_93")) {
			pData[2] = 72;
		} else {
			pData[2] = 73;
		}
		// The length byte holds only the low 8 bits, and the 256-byte buffer leaves room for at
		// most 252 text bytes after the 4-byte header.
		pData[3] = (byte) (text.length() & 0x00ff);

		System.arraycopy(text.getBytes(), 0, pData, 4, text.length());
		sendMemData(pData, text.length() + 4);
	}

	@Override
	public void printAddQrCode_Api(int align, int size, String qrCode) {
		byte[] pData;
		setPrintingStatue(1);
		PrnMemData();
		printSetAlign_Api(align);
		pData = new byte[1024];
		pData[0] = 0x1d;
		pData[1] = 0x68;
		// The module size is queued through the same two commands that printAddBarCode_Api uses
		// for height and width.
		pData[2] = (byte) (size & 0x00ff);
		pData[3] = (byte) ((size / 256) & 0x00ff);
		sendMemData(pData, 4);
		pData[0] = 0x1d;
		pData[1] = 0x77;
		pData[2] = (byte) (size & 0x00ff);
		pData[3] = (byte) ((size / 256) & 0x00ff);
		sendMemData(pData, 4);
		pData[0] = 0x1d;
		pData[1] = 0x28;// GS ( k
		pData[2] = 0x6b;

		byte[] qrCodeData = null;
		try {
			qrCodeData = qrCode.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (qrCodeData == null) {
			return;
		}
		// The stored length counts the three cn, fn and m bytes as well as the data; a 20-byte
		// UTF-8 payload gives 23, so pData[3] is 23 and pData[4] is 0.
		int storesize = qrCodeData.length + 3;
		pData[3] = (byte) (storesize % 256);
		pData[4] = (byte) (storesize / 256);
		pData[5] = 0x31;// cn
		pData[6] = 0x50;// fn = 80 store data
		pData[7] = 0x30;// m
		System.arraycopy(qrCodeData, 0, pData, 8, qrCodeData.length);
		sendMemData(pData, storesize + 8);

		int print_size = 3;
		pData[0] = 0x1d;
		pData[1] = 0x28;// GS ( k
		pData[2] = 0x6b;
		pData[3] = (byte) (print_size % 256);
		pData[4] = (byte) (print_size / 256);
		pData[5] = 0x31;// cn
		pData[6] = 0x51;// fn = 81 print
		pData[7] = 0x30;// m
		sendMemData(pData, 8);

	}

	@Override
	public void printAddImage_Api(int indent, int w, int h, byte[] data) {
		PrnLeftIndSet_Api((short) indent);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		ByteBuffer buffer = ByteBuffer.wrap(data);
		bitmap.copyPixelsFromBuffer(buffer);
		if (bitmap == null) {
			return;
		}

		PrnLogo(bitmap, isInvert ? 1 : 0);
	}

	@Override
	public void printFeedLine_Api(int line) {
		if (line <= 0) {
			return;
		}
		// For example, a line count of 3 yields "\n\n\n", which PrnStr_Api queues without adding
		// another newline.
		byte[] pData = new byte[line];
		for (int i = 0; i < pData.length; i++) {
			pData[i] = (byte) 0x0a;
		}
		PrnStr_Api(pData);
	}

	/**
	 * Starts draining without waiting and without clearing the printer buffer, whereas
	 * PrnStart_Api sends cleanBuf(true) and waits for the result.
	 */
	@Override
	public void printStartPrint_Api() {
		logI("开始打印不清缓存");
		PrnMemData();
		if (isSupportMemPrint) {
			cleanBuf(false);
			startPrintFlag = true;
		}
	}

	@Override
	public int PrnStep_Api(int dot) {
		// Non-positive steps return 1 with nothing queued, and larger ones are capped at 255, so
		// 300 feeds 255.
		if (dot <= 0) {
			return 1;
		}
		if (dot >= 255) {
			dot = 255;
		}
		byte[] pData = new byte[3];
		pData[0] = 0x1b;
		pData[1] = 0x4a;
		pData[2] = (byte) dot;
		int ret = sendMemData(pData, pData.length);
		if (ret == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int PrnStatus_Api() {
		int ret = 0;
		// Error flags come from the last reply the reader parsed, so they can lag behind the
		// printer. Only a write result of exactly 1 yields 170; other results fall through to the
		// flag checks, where no paper (2) comes before hot error (3).
		if (statue_is_connected == 0) {
			return 162;
		}
		byte[] pData = {};

		ret = mComm.commWrite(pData, 3, 50);
		statue_is_busy = ret;
		if (statue_is_busy == 1) {
			return 170;
		} else {
			if (statue_no_paper == 1) {
				return 2;
			}
			if (statue_hot_error == 1) {
				return 3;
			}
			return 136;
		}
	}

	@Override
	public void PrnClrBuff_Api() {
		// The queue is cleared before printInitCmd, which with isSupportMemPrint also clears
		// startPrintFlag; the default font and gray are then the first chunks of the next job.
		mMemLinked.clear();
		printInitCmd();
		lineThrough = false;
		isNeedLn = false;
		leftInd = 0;
		alain = 0;
		isInvert = false;
		// Resetting to -1 forces the next printAddText_Api to send its font again.
		fontSize = -1;
		PrnFontSet_Api(24, 24, 0);
		PrnSetGray_Api(7);
	}

	@Override
	public void PrnLeftIndSet_Api(short indent) {
		byte data[] = new byte[4];
		data[0] = 0x1d;
		data[1] = 0x4c;
		// Low byte then high byte, so an indent of 300 gives 44 and 1.
		data[2] = (byte) (indent % 256);
		data[3] = (byte) (indent / 256);
		sendMemData(data, data.length);
	}

	@Override
	public void PrnLineSpaceSet_Api(short hieight, int text) {

		// Queues three commands; only the low byte of each value is kept.
		byte[] pData = new byte[4];
		pData[0] = 0x1b;
		pData[1] = 0x33;
		pData[2] = (byte) (hieight % 256);
		sendMemData(pData, 3);

		pData[0] = 0x1b;
		pData[1] = 0x20;
		pData[2] = (byte) (text % 256);
		sendMemData(pData, 3);

		pData[0] = 0x1c;
		pData[1] = 0x53;
		pData[2] = 0;
		pData[3] = (byte) (text % 256);
		sendMemData(pData, 4);

	}

	@Override
	public void PrnSpeedSet_Api(int speed) {
		byte[] pData = new byte[4];
		pData[0] = 0x1c;
		pData[1] = 0x5f;
		// Only the low 8 bits of speed are sent.
		pData[2] = (byte) speed;
		sendMemData(pData, 3);
	}

	@Override
	public void PrnFontSet_Api(int fontWidth, int fontHeight, int fontAttr) {

		byte[] pData = new byte[16];
		pData[0] = 0x1b;
		pData[1] = 0x21;
		// A width of 16 selects 1 in the first byte and any other width 0; a height of 16 selects
		// 3 and any other height 4. Attribute bits 0x01 and 0x02 go into the first command, and
		// 0x10 and 0x20 into the second.
		if (fontWidth != 16) {
			pData[2] = 0;
		} else {
			pData[2] = 1;
		}
		if ((fontAttr & 0x01) != 0) {
			pData[2] |= 0x20;
		}

		if ((fontAttr & 0x02) != 0) {
			pData[2] |= 0x10;
		}
		if (lineThrough) {
			pData[2] |= 0x80;
		}
		sendMemData(pData, 3);

		pData[0] = 0x1c;
		pData[1] = 0x21;
		pData[2] = 0;
		if ((fontAttr & 0x10) != 0) {
			pData[2] |= 0x04;
		}
		if ((fontAttr & 0x20) != 0) {
			pData[2] |= 0x08;
		}
		if (lineThrough) {
			pData[2] |= 0x80;
		}

		sendMemData(pData, 3);

		pData[0] = 0x1b;
		pData[1] = 0x4d;
		if (fontHeight != 16) {
			pData[2] = 4;
		} else {
			pData[2] = 3;
		}

		sendMemData(pData, 3);
	}

	@Override
	public int PrnStr_Api(String str) {
		int ret = 2;
		try {
			// An empty string returns 2 with nothing queued; otherwise the result comes from
			// sendMemData, 0 or -1.
			if (str.length() == 0) {
				return ret;
			}
			// A newline is appended when missing, so a successful call leaves isNeedLn false.
			if (str.charAt(str.length() - 1) != 0x0a) {
				str += "\n";
			}
			setPrintingStatue(1);
			byte[] pData = str.getBytes("");
			ret = sendMemData(pData, pData.length);
			if (ret == 0) {
				if (pData[pData.length - 1] == 0x0a) {
					isNeedLn = false;
				} else {
					isNeedLn = true;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int PrnCheckPrnData_Api() {
		// Closes the link and returns commClose's result, which is always 0.
		return commClose();
	}

	@Override
	public int PrnStart_Api() {
		logI("开始打印清缓存");
		PrnMemData();
		if (isSupportMemPrint) {
			cleanBuf(true);
			startPrintFlag = true;
		}
		// Waits 400 ms, then polls every 50 ms for as long as the status is 20; 136 is returned as
		// 0, and any other status is returned as is, after the queue is dropped and draining
		// stops.
		sleepMs(400);
		while (true) {
			int sta = printQueryStatus_Api();
			if (sta != 20) {
				logI(String.format("", sta));
				if (sta == 136) {
					sta = 0;
				} else {
					if (isSupportMemPrint) {
						mMemLinked.clear();
						startPrintFlag = false;
					}
				}
				return sta;
			}
			sleepMs(50);
		}
	}

	private void PrnMemData() {
		// Does nothing unless a line break is owed, and clears the debt after queuing it.
		if (!isNeedLn) {
			return;
		}
		byte[] pData = {};
		sendMemData(pData, 1);
		isNeedLn = false;
	}

	@Override
	public int PrnLogo_Api(byte[] logo, int attr) {
		// Attribute 1 or 9 treats logo as a file path to decode, with 9 meaning inverted; 0 or 8
		// treats it as raw data, with 8 meaning inverted; anything else, or any exception, returns
		// 1.
		if (logo == null || logo.length == 0 || logo[0] == 0) {
			return 1;
		}
		int ret = 1;
		if (attr == 1 || attr == 9) {
			Bitmap bitmap = null;
			try {
				String path = new String(logo);
				if (!new File(path).exists()) {
					return ret;
				}
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) {
					return ret;
				}
			} catch (Exception e) {
				return ret;
			}
			attr = (attr == 9) ? 1 : 0;
			return PrnLogo(bitmap, attr);
		} else if (attr == 0 || attr == 8) {
			try {
				// In raw mode the first two bytes give w bytes per row and h rows, and the image
				// bytes start at index 2. With attribute 8 and w = 2, h = 3, the six bytes at
				// indexes 2 to 7 each have all bits flipped.
				int w = logo[0] & 0x00ff;
				int h = logo[1] & 0x00ff;
				int max = w * h;
				if (attr == 8) {
					byte[] data = new byte[logo.length];
					System.arraycopy(logo, 0, data, 0, data.length);
					for (int i = 0; i < max; i++) {
						data[i + 2] = (byte) ((data[i + 2] & 0xffffffff) ^ 0xffffffff);
					}
					logo = data;
				}
				return PrnLogo(w, h, logo, 2);
			} catch (Exception e) {
				return ret;
			}
		}
		return ret;
	}

	@Override
	public int PrnLogo_Api(Bitmap bitmap) {
		int attr = isInvert ? 1 : 0;
		return PrnLogo(bitmap, attr);
	}

	/**
	 * Packs one pixel value per entry into rows of 1-bit pixels, first pixel in the top bit.
	 * Returns 0 whatever the queuing result.
	 */
	private int PrnLogo(Bitmap bitmap, int attr) {
		int imgWeight = bitmap.getWidth();
		int inHeight = bitmap.getHeight();
		bitmap.setDensity(320);
		byte[] pixels = null;
		if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
			Log.e(TAG, "ALPHA_8");
			ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
			bitmap.copyPixelsToBuffer(buffer);
			pixels = buffer.array();
		} else {
			pixels = GpUtils.bitmapToBWPix(bitmap);
		}
		// Rows are rounded up to whole bytes: 100 pixels need 13 bytes, leaving 4 padding bits.
		int inWeight = (imgWeight + 7) / 8;
		int attachWe = 8 * inWeight - imgWeight;
		int width = inWeight;
		int height = inHeight;
		byte[] data = new byte[inWeight * inHeight];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < imgWeight; x++) {
				int xint = (pixels[y * imgWeight + x] & 0xFFFFFF);
				if (attr != 0) {
					if (xint == 0) {
						xint = 1;
					} else {
						xint = 0;
					}
				}
				if (xint != 0) {
					// For x = 9 this sets bit 0x40 of the row's byte 1.
					byte g = (byte) (1 << (7 - x % 8));
					data[x / 8 + y * inWeight] |= g;
				}
			}
			// fill the padding bits at the end of each row when inverted
			if (attachWe > 0) {
				if (attr != 0) {
					// When inverted, the padding bits are set too: with 4 of them, 255 >> 4 =
					// 0x0f.
					byte b = (byte) ((255 >> (8 - attachWe)));
					data[(y + 1) * inWeight - 1] |= b;
				}
			}

		}
		PrnLogo(width, height, data, 0);
		return 0;
	}

	/**
	 * Queues one chunk of an 8-byte header plus width * height bytes taken from data at offset;
	 * returns 1 when either dimension is not positive. Width is counted in bytes per row.
	 */
	public int PrnLogo(int width, int height, byte[] data, int offset) {
		if (width > 0 && height > 0) {
			setPrintingStatue(1);
			int dataSize = width * height;
			byte[] pData = new byte[dataSize + 8];
			pData[0] = 0x1d;
			pData[1] = 0x76;
			pData[2] = 0x30;
			pData[3] = 0x00;
			pData[4] = (byte) (width % 256);
			pData[5] = (byte) (width / 256);
			pData[6] = (byte) (height % 256);
			pData[7] = (byte) (height / 256);
			System.arraycopy(data, offset, pData, 8, dataSize);
			return sendMemData(pData, pData.length);
		}
		return 1;
	}

	@Override
	public int PrnSetGray_Api(int gray) {
		int ret = 0;
		// Returns 1 for gray outside 0..15, 2 when queuing fails and 0 otherwise.
		if (gray < 0 || gray > 15) {
			ret = 1;
		} else {
			byte[] pData = new byte[3];
			pData[0] = 0x1b;
			pData[1] = 0x7e;
			pData[2] = (byte) gray;
			if (sendMemData(pData, 3) != 0) {
				ret = 2;
			}
		}
		return ret;
	}

	@Override
	public int PrnOpen_Api(String dev, Context context) {
		// dev and context are ignored; the link opens with no Bundle.
		return commOpen(null);
	}

	@Override
	public void PrnClose_Api() {
		commClose();
	}

	@Override
	public void PrnCut_Api() {
		byte[] pData = {};
		sendRealData(pData, 3);
	}

	@Override
	public int PrnStr_Api(byte[] str) {
		return PrnStr_Api(new String(str));
	}

	@Override
	public int PrnSelectModule_Api(Bundle bundle) {
		return commOpen(bundle);
	}

	@Override
	public void PrnReleaseModule_Api() {
		commClose();
	}

	@Override
	public Bundle PrnGetModuleInfo_Api() {
		byte[] pData = {};
		byte[] data = new byte[64];
		int retLen = 0;
		Bundle bundle = new Bundle();
		asbOper(false);
		mComm.commWrite(pData, 3, 50);
		retLen = mComm.commRead(data, 64, 2000);
		if (retLen > 0) {
			bundle.putString("module_hw_version",
					(new String(data)).substring(0, retLen));
		}
		pData[2] = 'B';
		mComm.commWrite(pData, 3, 50);
		retLen = mComm.commRead(data, 64, 2000);
		if (retLen > 0) {
			bundle.putString("module_manufacturer",
					(new String(data)).substring(0, retLen));
		}
		pData[2] = 'C';
		mComm.commWrite(pData, 3, 50);
		retLen = mComm.commRead(data, 64, 2000);
		if (retLen > 0) {
			bundle.putString("module_device_type",
					(new String(data)).substring(0, retLen));
		}
		asbOper(true);
		return bundle;
	}

	/**
	 * An interrupt is printed and swallowed, and the thread's interrupt status is not restored.
	 */
	void sleepMs(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and mutable, so it switches logging for every instance at once.
	 */
	public static boolean LOG_SWITCH = true;

	static void logI(String str) {
		if (!LOG_SWITCH) {
			return;
		}
		Log.i(TAG, str);
	}

	static void logE(String msg) {
		if (!LOG_SWITCH) {
			return;
		}
		Log.e(TAG, msg);
	}

	// 从一个源byte数组中指定起始位置截取一定长度的byte数组到另一个目标byte数组中
	public static byte[] subBytes(byte[] src, int begin, int count) {
		// Returns null for a null source or a zero count, which sendMemData reports as -1.
		if (src == null || count == 0) {
			return null;
		}
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	@Override
	public int PrnSetFont_Api(int font_zk, int script) {
		return 0;
	}

	@Override
	public int printEnd_Api() {
		return 0;
	}

	@Override
	public void PrnHTSet_Api(int ht) {

	}

	@Override
	public int printSetTextSize_Api(int size) {
		return 0;
	}

	@Override
	public int printGetTextSize_Api() {
		return 0;
	}

	@Override
	public int GetPrintState() {
		return 0;
	}

	@Override
	public int setFontName_Api(String name) {
		return 0;
	}

	@Override
	public void printSetBlodText_Api(boolean isBold) {
	}

	@Override
	public void printSetItalic_Api(float italic) {

	}

	@Override
	public void setContext(Context context) {

	}

	@Override
	public int GetLang_Api() {
		return 0;
	}

	@Override
	public Bundle PrnGetParams_Api() {
		return null;
	}

	@Override
	public void PrnSetParams_Api(Bundle bundle) {

	}

	@Override
	public void SetLang_Api(int lang, int hwTpe) {
	}

}
