/*
 * Sends a firmware image to a connected Bluetooth LE device over its OAD service, 16 bytes per
 * block. The calls must come in order: getInstance supplies the LE service and the GATT services,
 * isOadSupported finds the two services, loadFirmware picks characteristics and reads the image
 * and its header, and startProgramming writes the header, then starts a writer thread and a
 * one-second timer. The writer thread and the caller share progInProgress and mProgInfo.
 * writeNextBlock reports through OadListener and calls stopProgramming once the flag drops.
 */
package com.minotia.Intelligentplant.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.minotia.Intelligentplant.domain.Aes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class OadProgrammer {
    private static OadProgrammer instance = null;
    private BluetoothLeService mBluetoothLeService = null;
    private BluetoothDevice mBluetoothDevice = null;
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Static and set on each getInstance call; loadFirmware uses it to open asset files.
     */
    private static Context context = null;
    private List<BluetoothGattService> blegattServices = null;
    private OadListener listener;


    private static final String downloadDir = Environment.DIRECTORY_DOWNLOADS;
    /**
     * isOadSupported matches services against this UUID.
     */
    private static final UUID oadServiceUuid = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    private static final UUID connCtrlServiceUuid = UUID.fromString("f000ccc0-0451-4000-b000-000000000000");

    private BluetoothGattService mOadService = null;
    private BluetoothGattService mConnCtrlService = null;
    private BluetoothGattCharacteristic mOadIdent = null;
    private BluetoothGattCharacteristic mOadBlock = null;
    private BluetoothGattCharacteristic mConnParam = null;

    /**
     * State of one transfer: offset is the byte position in mFileBuffer of the next block, and
     * blocksWritten is also the block number sent in each packet.
     */
    private class OadProgress {
        int offset = 0;
        short blocksWritten = 0;
        short blockCount = 0;
        /**
         * ProgressTimerTask adds 1000 to this on each tick.
         */
        int elapsedMs = 0;
        public OadProgress() {
        }
        void reset() {
            offset = 0;
            blocksWritten = 0;
            elapsedMs = 0;
            // blockCount is len/(16/4) = len/4, so a header len of 1000 gives 250 blocks, 4000
            // bytes; a len under 4 gives 0 blocks. A len up to 65535 gives at most 16383, which
            // fits in the short.
            blockCount = (short)(mFileImgHdr.len/(OAD_BLOCK_SIZE/4));
            Log.i("WesleyOad","* nBlocks"+blockCount);
        }
    }

    private class ImageHeader{
        int ver;
        int len;
        byte[] uid = new byte[4];
        Character imgType;
    }

    /**
     * 262144 bytes covers the most the blocks can reach: 16383 blocks of 16 bytes end at byte
     * 262127.
     */
    private byte[] mFileBuffer = new byte[MAX_FW_CODE_LEN];
    /**
     * Each packet is a 2-byte little-endian block number followed by one 16-byte block, 18 bytes
     * in all.
     */
    private byte[] mBlkBuffer = new byte[2+OAD_BLOCK_SIZE];
    private ImageHeader mFileImgHdr = new ImageHeader();
    private ImageHeader mTargImgHdr = new ImageHeader();

    private Timer timer = null;
    private OadProgress mProgInfo = new OadProgress();
    private TimerTask timerTask = null;

    private boolean charsValid = false;
    /**
     * Keeps the writer loop alive. startProgramming sets it; writeNextBlock clears it on finish,
     * failure or timeout, and stopProgramming clears it as well.
     */
    private boolean progInProgress = false;

    public static OadProgrammer getInstance(BluetoothLeService blservice,BluetoothDevice blDevice,BluetoothGatt blGatt,List<BluetoothGattService> blegattServices,Context cx)
    {
        // The one instance takes each call's service, gatt and services, so an update on a new
        // connection uses that connection.
        if (instance == null) {
            instance = new OadProgrammer();
        }
        instance.mBluetoothLeService = blservice;
        instance.mBluetoothDevice = blDevice;
        instance.mBluetoothGatt = blGatt;
        instance.blegattServices = blegattServices;
        context = cx;
        return instance;
    }

    public Boolean isOadSupported()
    {
        Boolean rc = false;

        System.out.println("Check if OAD is supported (needs OAD and Connection Control service");
        // Both are reset first so an earlier service list cannot leave a stale match; the loop
        // ends early once both are found.
        mOadService = null;
        mConnCtrlService = null;
        for (int i=0; i < blegattServices.size() && (mOadService == null || mConnCtrlService == null); i++) {
            BluetoothGattService srv = blegattServices.get(i);
            if (srv.getUuid().equals(oadServiceUuid))
            {
                mOadService = srv;
            }

            // The control service is taken from the service with this inline UUID.
            if (srv.getUuid().equals(UUID.fromString("00001800-0000-1000-8000-00805f9b34fb")))
            {
                mConnCtrlService = srv;
            }
        }
        if (mOadService != null && mConnCtrlService != null)
        {
            rc = true;
        }
        return rc;
    }

    public void startProgramming (OadListener oadlisten)
    {
        System.out.println("=============startProgramming ===============");
        progInProgress = true;
        // The listener is stored before any block write, since writeNextBlock calls it on every
        // block.
        instance.listener = oadlisten;

        // Identify packet: ver low, ver high, len low, len high, then the four uid bytes, with
        // bytes 8 to 11 left zero. For ver 0x0103 the first two bytes are 0x03, 0x01.
        byte[] hdr = new byte[12];
        hdr[0] = ByteUtils.lowByte(mFileImgHdr.ver);
        hdr[1] = ByteUtils.highByte(mFileImgHdr.ver);
        hdr[2] = ByteUtils.lowByte(mFileImgHdr.len);
        hdr[3] = ByteUtils.highByte(mFileImgHdr.len);
        System.arraycopy(mFileImgHdr.uid,0,hdr,4,4);
        mOadIdent.setValue(hdr);
        instance.mBluetoothLeService.writeCharacteristic(mOadIdent);

        // reset reads mFileImgHdr.len, so loadFirmware must have filled the header; it also zeroes
        // the offset and counters, so a second run starts over.
        mProgInfo.reset();

        //启动写进程
        new Thread(new ProgressWorker()).start();

        //启动显示进度定时器
        timer = new Timer();
        timerTask = new ProgressTimerTask();
        // The first tick comes with no delay, then one follows every second.
        timer.scheduleAtFixedRate(timerTask,0,1000);
    }

    public boolean loadFirmware(String filepath, boolean isAsset)
    {
        Log.i(TAG,"*Filepath:"+filepath);

        // Needs isOadSupported to have found both services first, as both are read here.
        mOadCharacteristics = mOadService.getCharacteristics();
        mConnCtrlCharacteristics = mConnCtrlService.getCharacteristics();
        // Exactly 2 OAD characteristics and at least 3 connection-control ones are required; the
        // lines below take identify at index 0, block at 1 and the connection parameter at 1.
        charsValid = (mOadCharacteristics.size() == NBR_OAD_CHARACTERISTICS) && (mConnCtrlCharacteristics.size() >= NBR_CONN_CTRL_CHARACTERISTICS);
        // If the counts do not match, loading fails and the file is not read.
        if (charsValid) {
            mOadIdent = mOadCharacteristics.get(OAD_IDENTIFY);
            mOadBlock = mOadCharacteristics.get(OAD_BLOCK);
            // Block writes expect no response; pacing comes from the waitIdle call after each
            // write in writeNextBlock.
            mOadBlock.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mConnParam = mConnCtrlCharacteristics.get(CONN_CTRL_CONN_PARAM);
        } else {
            return false;
        }
        try {
            InputStream inStream;
            // With isAsset, filepath is opened from the app's assets through the static context;
            // otherwise it is a plain file path.
            if(isAsset)
                inStream = context.getAssets().open(filepath);
            else
            {
                File file = new File(filepath);
                inStream = new FileInputStream(file);
            }
            int total = 0;
            int n;
            // Reads until end of stream or until the 262144-byte buffer is full, so a larger file
            // is cut at that size. Bytes past a shorter file keep what an earlier load left, or
            // zeros on the first load.
            while (total < mFileBuffer.length && (n = inStream.read(mFileBuffer, total, mFileBuffer.length - total)) > 0) {
                total += n;
            }
            inStream.close();
            Log.i(TAG,"*mFileBuffer.length:"+mFileBuffer.length);

            //解析固件信息，线序是倒着的
            mFileImgHdr.ver = ByteUtils.combineBytes(mFileBuffer[5],mFileBuffer[4]);
            // The version line above reads bytes 4 and 5 little-endian, so 0x01 at 4 and 0x02 at 5
            // give 513. Length bytes 7 then 6 go through Aes.zhto16, and the returned text is
            // parsed as base 16; a NumberFormatException is not caught here.
            Integer LenHex = Integer.valueOf(Aes.zhto16(new byte[]{mFileBuffer[7],mFileBuffer[6]}),16);
            mFileImgHdr.len = LenHex;
            // Odd versions are image B and even ones A, so ver 513 gives 'B'.
            mFileImgHdr.imgType = (mFileImgHdr.ver & 0x01) == 1 ? 'B' : 'A';

            Log.i(TAG,"* mFileImgHdr.ver:"+mFileImgHdr.ver);
            Log.i(TAG,"* mFileImgHdr.len:"+mFileImgHdr.len);
            Log.i(TAG,"* mFileImgHdr.imgType:"+mFileImgHdr.imgType);

            // uid is the four bytes at offsets 8 to 11, sent later in the identify packet.
            System.arraycopy(mFileBuffer,8,mFileImgHdr.uid,0,4);

            //判断是否有更新
            if (mFileImgHdr.imgType != mTargImgHdr.imgType) {
            }

            Log.i(TAG,"onLoad fileImage " +mFileImgHdr.imgType + " selected.\n");
            return true;
        } catch (IOException ex) {
            // An IOException can only come from opening or reading, so mFileImgHdr keeps what an
            // earlier load set and the method returns false.
            Log.i(TAG,"File open failed: " + filepath + "\n");
        }

        return false;
    }

    public void stopProgramming()
    {
        System.out.println("=============stopProgramming ===============");
        // Clearing the flag ends the writer loop. The sleep runs on the calling thread, which is
        // the writer thread when writeNextBlock calls this.
        progInProgress = false;
        // Any exception, such as a null timer when programming never started, is swallowed so the
        // listener and log steps still run.
        try {
            Thread.sleep(100);
            timer.cancel();
            timer.purge();
            timerTask.cancel();
            timerTask = null;
        }catch (Exception e){}

        if (instance.listener != null) {
            // The listener gets 0 after the final 200 or -1 from writeNextBlock.
            instance.listener.onProgress(0);
        }
        // This counts as complete only when every block was written, so a timeout or a refused
        // write logs as cancelled.
        if (mProgInfo.blocksWritten == mProgInfo.blockCount) {
            System.out.println("Programming complete!\n");

        } else {
            System.out.println("Programming cancelled\n");
        }
    }

    //进度计时器，每秒累加已用时间
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            mProgInfo.elapsedMs += 1000;
        }
    }

    //进度回调接口
    public interface OadListener {
        void onProgress(int progress);
    }

    //写入线程
    public class ProgressWorker implements Runnable {
        @Override
        public void run() {
            // Each round sleeps 5 ms, then writes up to 4 blocks, checking the flag before each
            // one, so at most 64 bytes go out per round.
            while(progInProgress) {
                try {
                    Thread.sleep(5);
                } catch(InterruptedException ex) {
                    ex.printStackTrace();
                }
                //每5ms最多写四条
                for(int ii = 0; ii < 4 & progInProgress; ii++) {
                    writeNextBlock();
                }
                if(mProgInfo.blocksWritten % 100 == 0 ) {
                }
            }
        }
    }


    //写入下一个数据块并更新进度
    public void writeNextBlock()
    {
        // Does nothing once the flag is clear, so calls after a stop are ignored.
        if (progInProgress) {
            if(mProgInfo.blocksWritten < mProgInfo.blockCount) {
                progInProgress = true;
                // The block number goes little-endian: block 300 is sent as 0x2C, 0x01, followed
                // by 16 bytes from offset 4800.
                mBlkBuffer[0] = ByteUtils.lowByte(mProgInfo.blocksWritten);
                mBlkBuffer[1] = ByteUtils.highByte(mProgInfo.blocksWritten);
                System.arraycopy(mFileBuffer, mProgInfo.offset, mBlkBuffer, 2, OAD_BLOCK_SIZE);
                mOadBlock.setValue(mBlkBuffer);
                // The counter and offset move only when writeCharacteristic returns true, so a
                // refused write is not counted and ends the transfer with -1.
                if (instance.mBluetoothLeService.writeCharacteristic(mOadBlock)) {
                    mProgInfo.blocksWritten++;
                    mProgInfo.offset += OAD_BLOCK_SIZE;
                    // Integer percent: with 250 blocks, block 125 reports 50 and the last one
                    // reports 100.
                    instance.listener.onProgress(mProgInfo.blocksWritten * 100/mProgInfo.blockCount);
                    // When waitIdle returns false, the transfer stops without sending -1 to the
                    // listener.
                    if (!instance.mBluetoothLeService.waitIdle(GATT_TIMEOUT)) {
                        progInProgress = false;
                        System.out.println("===========GATT write timeout\n================");
                    }

                } else {
                    progInProgress = false;
                    instance.listener.onProgress(-1);
                    System.out.println("=============GATT writeCharacteristic failed\n ===============");
                }
            }
            else
            {
                // Reached on the call after the last block, or at once when blockCount is 0; 200
                // tells the listener the image is done.
                System.out.println("===========OAD FINISHED===============");
                instance.listener.onProgress(200);
                progInProgress = false;
            }

            // Every path that cleared the flag ends here, which cancels the timer and sends 0 to
            // the listener.
            if (!progInProgress) {
                stopProgramming();
                System.out.println("=============stopProgramming===============");
            }
        }
    }

    private static final String TAG = "WesleyOad";

    /**
     * Indexes into the OAD characteristic list: identify at 0, block data at 1.
     */
    private static final int OAD_IDENTIFY = 0;
    private static final int OAD_BLOCK = 1;

    /**
     * loadFirmware needs exactly this many OAD characteristics and at least this many
     * connection-control ones.
     */
    private static final int NBR_OAD_CHARACTERISTICS = 2;
    private static final int NBR_CONN_CTRL_CHARACTERISTICS = 3;

    private List<BluetoothGattCharacteristic> mOadCharacteristics = null;
    private List<BluetoothGattCharacteristic> mConnCtrlCharacteristics = null;

    /**
     * Bytes per block; it is also the 16 in blockCount = len/(16/4).
     */
    private static final int OAD_BLOCK_SIZE = 16;

    private static final int MAX_FW_CODE_LEN = 262144;

    /**
     * Index of the connection parameter in the control characteristic list.
     */
    private static final int CONN_CTRL_CONN_PARAM = 1;

    /**
     * Passed to waitIdle after each block write.
     */
    private static final int GATT_TIMEOUT = 300;
}
