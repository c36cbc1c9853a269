/*
 * Allocates and frees numbers used as communication ports, taken either from a database sequence
 * or from a bitmap file named uid in the TAFJ home, where number n is bit (n-1)%8 of byte (n-1)/8.
 * The static block parses the port-range property once into min, max and count. getNextPortNum and
 * releasePortNum hold an exclusive lock on uid_lock while getNextUID or releaseUID rewrites the
 * whole bitmap, and checkPortrange decides which free bits may be taken.
 */
package com.fendenor.tafj.uid;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.specific.UniqueIdParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.StringTokenizer;

/**
 * Compute unique ID's. The used ID's are stored as a bitfield in a file, or
 * taken from a database sequence.
 */
public class UniqueID implements UIDConstants {

	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	/**
	 * Use a pre-defined port range.
	 * Port range example: "temn.tafj.runtime.port.range=50000-50010,50037,50092"
	 * 
	 */
	static final String portRange = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.port.range", "");

	/**
	 * If get UID from database
	 */
	static final boolean getFromDB = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.port.database", false);

	/**
	 * These start inverted so the first parsed entry replaces both bounds.
	 */
	static int minPortRange = Integer.MAX_VALUE;
	static int maxPortRange = Integer.MIN_VALUE;
	static int nbPortRange = 0;

	static {
		// Without a range, every number from 1 up is allowed.
		if (portRange.length() == 0 || portRange == null){
			minPortRange = 1;
			maxPortRange = Integer.MAX_VALUE;
			nbPortRange = Integer.MAX_VALUE;
		} else{
			// Entries are single numbers or inclusive low-high pairs; "50000-50010,50037" gives
			// min 50000, max 50037 and count 11 + 1 = 12.
			StringTokenizer st = new StringTokenizer(portRange, ",");
			while (st.hasMoreElements()) {
				String tmp = (String)st.nextElement();
				int end = tmp.indexOf("-");
				if (end > 0){
					int pmin = Integer.parseInt(tmp.substring(0, end));
					int pmax = Integer.parseInt(tmp.substring(end+1));

					if (minPortRange > pmin) 
						minPortRange = pmin;
					if (maxPortRange < pmax) 
						maxPortRange = pmax;
					nbPortRange += (pmax - pmin + 1);
				} else {
					int p = Integer.parseInt(tmp);
					if (minPortRange > p) 
						minPortRange = p;
					if (maxPortRange < p) 
						maxPortRange = p;
					nbPortRange ++;
				}
			}
		}
		logger.info("Property Port Range = "+portRange);
		logger.info("Min Port Range = "+minPortRange);
		logger.info("Max Port Range = "+maxPortRange);
		logger.info("Number Port Range = "+nbPortRange);
	}


	/**
	 * Under the uid_lock lock, reads the bitmap, writes the same bytes back and prints it; every
	 * failure is logged, not thrown.
	 */
	private static void ShowPortOccupy(){
		try {
			File portFile = new File(TAFJSystem.getInstance().getHome(), "uid_lock");
			if (!portFile.exists()) {
				portFile.createNewFile();
			}
			FileChannel ch = new RandomAccessFile(portFile, "rw").getChannel();
			try {
				FileLock lock = ch.lock();
				try {
					byte[] arr = null;
					File ini = new File(TAFJSystem.getInstance().getHome(), "uid");
					FileInputStream bfis = null;
					try {
						bfis = new FileInputStream(ini);
						// available() is taken as the file size, and the loop reads until that
						// many bytes arrive, since one read may return fewer.
						int sz = bfis.available();
						arr = new byte[sz];
						int offset = 0;
						while (offset < sz) {
							offset += bfis.read(arr, offset, sz - offset);
						}
						bfis.close();
					} catch (Exception ze) {
						logger.warn("No uid file. Starting at '"+ minPortRange+"'", ze);
					} finally {
						if (bfis != null) {
							try {
								bfis.close();
							} catch (IOException ioe) {
								// ignore.
							}
						}
					}

					try {
						FileOutputStream fos = new FileOutputStream(ini);
						fos.write(arr);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						logger.error("Failed to store uid.", e);
					}

					showArray(arr);
				} catch (Exception e) {
					logger.error("Failed to store uid.", e);
				} finally {
					lock.release();
				}
			} catch (Exception e) {
				logger.error("Failed to store uid.", e);
			} finally {
				ch.close();
			}
		} catch (Exception e) {
			logger.error("Failed to store uid.", e);
		}

	}

	/**
	 * True for a listed port, a number inside a listed range, or any number when no range is set;
	 * past maxPortRange it throws, else false. With "50000-50010,50037", 50005 is true, 50020
	 * false and 50040 throws.
	 */
	private static boolean checkPortrange(int num) throws Exception{
		if (portRange.length() == 0 || portRange == null){
			// no port range
			return true;
		}else{
			StringTokenizer st = new StringTokenizer(portRange, ",");
			while (st.hasMoreElements()) {
				String tmp = (String)st.nextElement();
				int end = tmp.indexOf("-");
				if (end > 0){
					int pmin = Integer.parseInt(tmp.substring(0, end));
					int pmax = Integer.parseInt(tmp.substring(end+1));
					for (int i=pmin; i<=pmax; i++){
						if (num == i){
							// ok, this number is in the port range
							return true;
						}
					}
				} else {
					int p = Integer.parseInt(tmp);
					if (num == p){
						// ok, this number is in the port range
						return true;
					}
				}
			}
			// no this number in the port range
			if (num > maxPortRange)
				throw new Exception("No port available in the port range : "+portRange+ " for UID "+num);
			return false;
		}
	}

	/**
	 * Release a port number
	 * @param uid uid is the Port Number that have been used, need to put back to port pool
	 * @return 0 if the free port is successful
	 */
	public static synchronized int releasePortNum(int uid){
		
		// Negative input returns -1; every other path returns 0, even when errors are only logged.
		if (uid<0)
			return -1;
		
		int ret = 0;
		
		// In database mode there is no bitmap, so nothing is released.
		if (getFromDB)
			return ret;
		//
		// Cross JVM locking to avoid having two engines accessing this section at
		// the same moment.
		//
		try {
			File portFile = new File(TAFJSystem.getInstance().getHome(), "uid_lock");
			if (!portFile.exists()) {
				portFile.createNewFile();
			}
			FileChannel ch = new RandomAccessFile(portFile, "rw").getChannel();
			try {
				// synchronized is still needed: a JVM holds file locks as a whole, so a second
				// thread of the same JVM asking for this lock would get an exception rather than
				// wait.
				FileLock lock = ch.lock();
				try {
					releaseUID(uid);
				} finally {
					lock.release();
				}
			} finally {
				ch.close();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return ret;
	}

	private static void releaseUID(int uid) {
        if (logger.isDebugEnabled()) {
            logger.debug("Releasing uid : "+uid);
        }
       // Number n is bit n-1: for uid 19, 18 gives idx 2 and off 2.
       --uid;
       if ( uid < 0 ) return;
        byte[] arr = null;
        // Find corresponding byte..
        File ini = new File(TAFJSystem.getInstance().getHome(), "uid");
        FileInputStream bfis = null;
        try {
            int idx = uid / 8;
            int off = uid % 8;

            if (off < 0)
            	off = 8;
            bfis = new FileInputStream(ini);
            int sz = bfis.available();

            if (idx > sz ) return;

            arr = new byte[sz];
            int offset = 0;
            while (offset < sz) {
                offset += bfis.read(arr, offset, sz - offset);
            }
            bfis.close();
            // This is a mask with only bit off cleared (0xFB for off 2), so the AND frees just
            // that number.
            off = 0xff - (1 << off);
            if (off < 0){
            	off = 0;
            }
            arr[idx] &= off;
        } catch (Exception ze) {
            logger.warn("No uid file, port not released : "+(uid), ze);
        } finally {
            if (bfis != null) {
                try {
                    bfis.close();
                } catch (IOException ioe) {
                    // ignore.
                }
            }
        }

        // Nothing is written when the file could not be opened.
        if (arr == null) return;

        try {
            FileOutputStream fos = new FileOutputStream(ini);
            fos.write(arr);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            logger.error("Failed to store uid.", e);
        }
    }

	/**
	 * Prints each byte lowest bit first, so characters follow number order: 0x05 prints as
	 * 10100000.
	 */
	private static void showArray(byte[] array) {
		byte[] arr = array;
		for (int i = 0, sz = arr.length; i < sz; i++) {
			// Bytes are signed, so negatives get 256 added.
			int byteval = arr[i];
			if (byteval < 0) {
				byteval = 256 + byteval;
			}
			String bits = Integer.toBinaryString(byteval);
			for (int bs = bits.length(); bs < 8; bs++) {
				bits = '0' + bits;
			}
			for (int bit = 7; bit >-1; bit--) {
				System.out.print(bits.charAt(bit));
			}
			System.out.print(" ");
		}
		System.out.println();
	}

	/**
	 * Returns the port number to be used for the communication service
	 * @param session used to get the unique id from the database
	 * @return Port for the communication service
	 */
	public static synchronized int getNextPortNum(jSession session) {
		// The database path skips the file lock and takes the next value of a configurable
		// sequence, capped by a configurable maximum.
		if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.port.database", false)) {
			int dviPortNo = 0;
			String seqPortName = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.unique.id.seq.name.port", "SEQ_UNIQUE_ID");
			int maxVal = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.unique.id.max.value", Integer.MAX_VALUE);
			UniqueIdParams param = new UniqueIdParams(seqPortName, 1, dviPortNo);
			param.setMaxValue(maxVal);
			dviPortNo = Integer.parseInt(session.getUniqueId(param));
			return dviPortNo;
		}

		int uid;
		//
		// Cross JVM locking to avoid having two engines accessing this section at
		// the same moment.
		//
		try {
			File portFile = new File(TAFJSystem.getInstance().getHome(), "uid_lock");
			if (!portFile.exists()) {
				portFile.createNewFile();
			}
			FileChannel ch = new RandomAccessFile(portFile, "rw").getChannel();
			try {
				FileLock lock = ch.lock();
				try {
					uid = getNextUID();
					// -1 means nothing is free; any exception here becomes a StopRuntimeException.
					if (uid == -1 || uid == 0) throw new Exception("No Availble Port !");
				} finally {
					lock.release();
				}
			} finally {
				ch.close();
			}
		} catch (Exception e) {
			logger.error("Exception in UID generation", e);
			throw new StopRuntimeException(BasicErrors.ABORTSTATEMENT, new Object[] {e});
		}
		return uid;
	}

	/**
	 * Returns the lowest free number that checkPortrange accepts, after setting its bit and
	 * rewriting the file, or -1 when none is left; callers must hold the uid_lock lock.
	 */
	private static int getNextUID() throws Exception {
		byte[] arr = null;
		int uid = 0, i = 0;
		// Find corresponding byte..
		File ini = new File(TAFJSystem.getInstance().getHome(), "uid");
		try {
			FileInputStream bfis = new FileInputStream(ini);
			int sz = bfis.available();

			arr = new byte[sz];
			// first byte to scan; after growing the array only the new byte is scanned
			int start = 0;
			int offset = 0;
			while (offset < sz) {
				offset += bfis.read(arr, offset, sz - offset);
			}
			bfis.close();
			// Repeats while uid is 0, meaning all scanned bits were taken or out of range but
			// maxPortRange was not reached; each pass appends one zero byte.
			do {
				for (i = start; i < sz && uid <= 0; i++) {
					int mask = 1, mask2 = 1, check = arr[i];
					if (check < 0) {
						check += 256;
					}
					// mask2 is bit position + 1, so a clear bit 3 in byte 2 gives uid 4 + 16 = 20.
					while (mask < 256 && uid <= 0) {
						uid = 0;
						if ((check & mask) == 0) {
							uid = mask2 + 8 * i;
							try {
								// Claiming leaves uid positive, which ends both loops.
								if ( checkPortrange(uid) ){
									// Also update bitfield
									check = check | mask;
									arr[i] = (byte) check;
								}
								else{
									// Out of range: try the next bit with uid 0, or end with -1
									// once past maxPortRange.
									mask = mask << 1;
									mask2++;
									if (uid > maxPortRange){
										uid = -1;
									}
									else {
										uid = 0;
									}
								}
							}catch (Exception e){
								logger.error(e.getMessage());
								uid = -1;
								break;
							}
						} else {
							mask = mask << 1;
							mask2++;
						}
					}
				}
				// i now counts the bytes scanned, so with maxPortRange 50037 a fruitless pass over
				// 6255 bytes (8*6255 = 50040) ends with -1 instead of growing.
				if ((8 * i) > maxPortRange && uid<=0){
					uid = -1;
				}


				if (uid == 0) {
					byte[] tmparr = new byte[arr.length + 1];
					System.arraycopy(arr, 0, tmparr, 0, arr.length);
					arr = tmparr;
					sz = arr.length;
					start = sz - 1;
				}

			} while (uid == 0);

		} catch (Exception ze) {
			// A missing uid file lands here with arr still null.
			logger.warn("No uid file. Starting at '"+ minPortRange+"'", ze);
			uid = 0;
		}

		// Seeds a bitmap just long enough for minPortRange with only its bit set; for 50000, idx
		// 6249 and off 7 give 6250 bytes.
		if (arr == null || arr.length==0) {
			// If array was not loaded set arr to minportNo.

			int idx = (minPortRange-1) / 8;
			int off = (minPortRange-1) % 8;
			if (off <0) { off = 8;}
			arr = new byte[idx + 1];
			int bit = 1 << off;
			if (bit < 0) { bit = 0;}
			arr[idx] |= bit;
			uid = minPortRange;
		}

		// A write failure is rethrown, so no number is handed out without being recorded.
		try {
			FileOutputStream fos = new FileOutputStream(ini);
			fos.write(arr);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			uid = -1;
			logger.error("Failed to store uid.", e);
			throw e;
		}

        if (logger.isDebugEnabled()) {
            logger.debug("Retrieving uid : " + uid);
        }

		return uid;
	}
	
	/**
	 * Releases 3 four times; after the first call bit 2 of byte 0 is clear, so later calls rewrite
	 * the file unchanged.
	 */
	public static void main(String[] args){
		try {
			TAFJSystem.init(args != null ? args : new String[0], "RUNTIME");
		} catch (Exception e1) {

		}
		
		releasePortNum(3);
		releasePortNum(3);
		releasePortNum(3);
		releasePortNum(3);
	}
}
