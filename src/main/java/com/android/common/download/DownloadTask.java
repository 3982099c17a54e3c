/*
 * Downloads one file over HTTP into a preallocated local file, resumes from the byte offset stored
 * in the bean, and reports start, progress, stop, completion or failure to the IDownload listener.
 * run() marks the task running, calls doDownload(), turns the result or a DownloadException into a
 * status code, and then saves the bean and releases the file and connection. doDownload() takes
 * the total size from the bean, or asks the server through FileSizeHolder, which also stores the
 * expected MD5. It then reads Range requests from the current offset while the status is 1, waits
 * while it is 5, and checks the MD5 once every byte is written. The status in the shared bean is
 * the only control channel, so a value set through setStatus while a download runs makes it pause
 * or stop.
 */
package com.android.common.download;

import com.android.util.EnvironmentInfo;
import com.android.util.IoUtil;
import com.android.util.Md5Util;
import com.android.util.MyLog;
import com.android.util.thread.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class DownloadTask implements Runnable {
    /**
     * Each read call fills at most 51200 bytes (50*1024).
     */
    private static final int BUFFER = 50*1024;
    private DownloadDao dao = null;
    private RandomAccessFile mRandFile;
    private DownloadBean downloadBean;
    private DownloadItem downloadItem;
    private HttpURLConnection httpConn;
    private IDownload iDownload;
    /**
     * Used only when the bean has no positive total length; it fetches size and MD5 from the
     * server and writes both into the bean.
     */
    private FileSizeHolder mFileSizeHolder = new FileSizeHolder();

    public DownloadTask(IDownload iDownload, DownloadItem downloadItem, DownloadDao dao) {
        this.dao = dao;
        this.iDownload = iDownload;
        this.downloadItem = downloadItem;
        // run and doDownload use this cached reference, while getDownloadBean and setStatus read
        // downloadItem.downloadBean each time.
        downloadBean = downloadItem.downloadBean;
    }
    public DownloadBean getDownloadBean(){
        return downloadItem.downloadBean;
    }
    /**
     * Other threads pause or stop a running task through this: the read loop checks the status
     * after every buffer and before every Range request.
     */
    public void setStatus(int status){
        downloadItem.downloadBean.setStatus(status);
    }
    @Override
    public void run() {

        if (downloadBean.getStatus() == 3) {
            // 判断当前状态是否下载完成,下载完成就不再进行下载。
            iDownload.onDownloadCompleted(downloadItem);
            return;
        } else {
            // Status 1 must be set before doDownload, because its loop returns false at once for
            // any status other than 1 or 5.
            downloadBean.setStatus(1);
            iDownload.onDownloadStart(downloadItem);
        }
        try {
            boolean result = doDownload();
            if (result) {
                downloadBean.setStatus(3);
                iDownload.onDownloadCompleted(downloadItem);
            } else {
                // A false result keeps status 6; any other status becomes 2 before the stop
                // callback.
                if(downloadBean.getStatus()!=6){
                    // 判断当前状态,将暂停状态设置为暂停
                    downloadBean.setStatus(2);
                }
                // 如果返回false。表示线程暂停。
                iDownload.onDownloadStop(downloadItem);
            }
        } catch (DownloadException e) {
            // Every DownloadException, including a missing size, a missing header MD5 and an MD5
            // mismatch, ends with status 4 and onDownloadFailed.
            e.printStackTrace();
            // 保存下载错误状态
            downloadBean.setStatus(4);
            iDownload.onDownloadFailed(e,downloadItem);
        } finally {
            // This runs after completion, stop and failure alike, so the offset and status in the
            // bean are persisted each time. The early return for status 3 happens before the try,
            // so that path saves nothing.
            dao.saveOrUpdate(downloadBean);
            closeRandomAccessFile(mRandFile);
            closeHttpURLConnection(httpConn);
        }
    }

    /**
     * 下载处理方法
     * @return 下载完成并校验成功返回true，否则返回false
     * @throws DownloadException
     */
    private boolean doDownload() throws DownloadException {
      
        // A positive stored length is used as is. Otherwise a header request sets the length and
        // MD5 on the bean, or throws.
        long totalSize=mFileSizeHolder.getTotalSize(downloadBean);
        if (totalSize>0) {
            /**
             * 检查保存下载文件的文件夹是否存在 存储空间的可用空间(未完成) 创建空文件 根据url连接打开输入流
             * 写入文件 下载之前判断如果当前线程状态时暂停，就暂停,循环写入文件 保存文件下载的进度 执行下载进度的回调 检查下载是否完成
             * 完成你就处理MD5校验以及完整文件的回调 存库，以及下载成功的回调
             */
            File saveFile = new File(downloadBean.getFilePath()) ;
            // Bytes already written in earlier runs; the loop continues from here.
            long downloadLength=downloadBean.getDownLength();
            // Opening the file sets its length to totalSize, so it exists at full size before any
            // data arrives. One connection object is made before the loop and passed to every
            // pass.
            mRandFile=getRandomAccessFile(saveFile,totalSize);
            httpConn=getHttpURLConnection(downloadBean.getDownloadUrl());
            // 进行输出文件
            while (downloadLength< totalSize) {
                //每次执行下载之前，判断当前的下载状态
                int downloadThreadStatus=downloadBean.getStatus();
                    //判断当前的网络状态
                   while(downloadThreadStatus==5){
                       // 当前处于网络断开的状态，就休眠1秒钟
                       ThreadUtil.sleep(1000);
                       // Re-reading after each one-second sleep is the only way out of this wait,
                       // so the loop holds until a status other than 5 is set.
                       downloadThreadStatus=downloadBean.getStatus();
                   }
                //否则就退出当前的下载线程
                if(downloadThreadStatus!=1) {
                    // A status such as 2 or 6 set through setStatus ends the download here, and
                    // run reports it as a stop.
                    return false;
                }
                // Every pass repositions the file pointer at downloadLength, so new bytes are
                // written where the previous pass stopped.
                initRandomAccessFile(mRandFile,downloadLength);
                // Both checks run on every pass; a missing file or too little space aborts the
                // download with a DownloadException.
                validFileIsExist(saveFile);
                validSpace();
                
                InputStream is = null;
                try {
                    is = getInputStream(httpConn, downloadLength);
                    // A 200 reply carries the whole body, so writing restarts from the beginning.
                    if (downloadLength > 0 && httpConn.getResponseCode() == 200) {
                        // The offset and the file pointer are reset together, so the full body
                        // overwrites the file from byte 0.
                        downloadLength = 0;
                        mRandFile.seek(0);
                    }
                    byte[] buf = new byte[BUFFER];
                    int size = 0;
                    // 进行循环写入文件操作
                    while ((size = is.read(buf, 0, buf.length)) != -1) {
                        mRandFile.write(buf, 0, size);
                        downloadLength += size;
                        int loopStatus = downloadBean.getStatus();
                        // The check comes after the write and the count, so downloadLength always
                        // matches the bytes in the file when the loop breaks.
                        if (loopStatus != 1 && loopStatus != 5) {
                            break;
                        }
                    }
                    //在循环写入文件方法体外更新，就可以一次性更新下载进度
                    downloadBean.setDownLength(downloadLength);
                    // The progress is a fraction from 0 to 1. For example, 512000 of 1024000 bytes
                    // gives 51200000/1024000 = 50.0, then 50.0/100 = 0.5. If a read throws,
                    // neither the saved length nor the progress is updated for this pass.
                    float progress=downloadLength*100.0f/totalSize/100;
                    iDownload.onDownloading(downloadItem, progress);
                } catch ( IOException e) {
                    e.printStackTrace();
                    MyLog.e(e.getMessage());
                    // Any IOException from reading, writing, seeking or the response code becomes
                    // a DownloadException with this key, whatever its cause.
                    throw new  DownloadException("exception_file_notexists",e);
                } finally {
                    IoUtil.closeQuietly(is);
                }
            }
            // The loop only ends normally once downloadLength is at least totalSize, so this
            // branch is the usual exit.
            if(downloadLength>= totalSize){
                //下载完毕的时候
                //下载完成之后校对下载文件的Md5值
                String netMd5=downloadBean.getMd5();
                String md5=Md5Util.md5sum(saveFile);
                // A missing expected MD5 counts as a mismatch; the comparison ignores case.
                if(netMd5==null||!netMd5.equalsIgnoreCase(md5)){
                    MyLog.e("md5 = "+md5+",netMd5 = "+netMd5);
                    //parser md5 failed, maybe not finish download
                    //文件校验失败
                    throw new DownloadException("ERROR_MD5");
                }
                return true;
            }
            else{
                MyLog.e("downloadLength = "+downloadLength+",totalSize = "+totalSize);
                return false;
            }
        }else{
            MyLog.e("totalSize = "+totalSize);
            return false;
        }
       
    }
    private void initRandomAccessFile(RandomAccessFile randomAccessFile, long downLength) throws DownloadException {
        try {
            randomAccessFile.seek(downLength);
        } catch (IOException e) {
            e.printStackTrace();
            throw new  DownloadException("ERROR_OTHER",e);
        }
    }
    private void closeRandomAccessFile(RandomAccessFile randomAccessFile){
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void closeHttpURLConnection(HttpURLConnection httpConn){
        if(httpConn!=null){
            httpConn.disconnect();
        }
    }
    private RandomAccessFile getRandomAccessFile(File file,long totalSize) throws DownloadException{
        try {
            // Mode "rws" writes both content and metadata synchronously to storage on every
            // update.
            RandomAccessFile randFile = new RandomAccessFile(file, "rws");
            // This preallocates the file to totalSize and truncates a longer existing file to that
            // length.
            randFile.setLength(totalSize);
            // 设置文件占用的空间
            return randFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // RandomAccessFile throws this when the file cannot be opened or created, for example
            // when its directory does not exist.
            throw new  DownloadException("exception_file_notexists");
        } catch (IOException e) {
            e.printStackTrace();
            throw new  DownloadException("ERROR_OTHER",e);
        }
    }
    private void validSpace() throws DownloadException{
        // 判断剩余空间是否充足
        String path = downloadBean.getFilePath();
        if (!EnvironmentInfo.hasEnoughSpace(path)) {
            throw new  DownloadException("exception_sdcard_nospace");
        }
    }
    private void validFileIsExist(File file) throws DownloadException{
        // 检查文件是否存在
        if (!file.exists()) {
            MyLog.e("saveFile.exists() = false");
            throw new  DownloadException("exception_file_notexists");
        }
    }
    private InputStream getInputStream(HttpURLConnection httpURLConnection,long downloadFileLength) throws DownloadException{
          InputStream inputStream ;
          try {
                httpURLConnection.setReadTimeout(30000);
                httpURLConnection.setConnectTimeout(30000);
                // For example, an offset of 1000 gives "bytes=1000-", which asks for everything
                // from byte 1000 to the end.
                String value = new StringBuffer("bytes=").append(downloadFileLength).append("-").toString();
                httpURLConnection.setRequestProperty("Range", value);
                // This call sends the request. A 200 reply carries the whole body, a 206 reply
                // only the requested range.
                int code = httpURLConnection.getResponseCode();
                if(code==200 ||code==206){
                    inputStream= new BufferedInputStream(httpURLConnection.getInputStream());
                }else if(code==999){
                    throw new DownloadException("error_download_invalid");
                }else{
                    throw new  DownloadException("ERROR_CODE_EXCEPTION");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new  DownloadException("exception_httpurlconnection");
            }
          return inputStream;
    }
    private HttpURLConnection getHttpURLConnection(String downloadUrl) throws DownloadException{
        try {
            URL url = new URL(downloadUrl);
            // openConnection does not connect; the request goes out only when getResponseCode or
            // getInputStream is called.
            return (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(e);
            throw new  DownloadException("exception_httpurlconnection");
        }
    }
    private class FileSizeHolder{
        private long getTotalSize(DownloadBean downloadBean) throws DownloadException{
            long totalSize=downloadBean.getTotalLength();

            // Only a zero or negative stored length triggers the network request; a positive one
            // is trusted without checking.
            if(totalSize<=0){
                MyLog.e("totalSize = "+totalSize);
                initFileSize(downloadBean);
                totalSize=downloadBean.getTotalLength();
            }
            return totalSize;
        }
        /**
         * 得到文件的头部信息
         * @param downloadUrl
         * @return
         * @throws DownloadException
         */
        public HashMap<String, String> getFileHeader(String downloadUrl) throws DownloadException {
            // The connection is disconnected in the finally block after the headers are read or
            // any error is thrown.
            HttpURLConnection httpURLConnection=null;
            try {
                URL url = new URL(downloadUrl);
                MyLog.i("url = "+url);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(30000);
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                // Only the first 1025 bytes (0 to 1024) are requested, because the reply is used
                // only for its headers. Both 200 and 206 are accepted.
                httpURLConnection.setRequestProperty("Range", "bytes=0-" + 1024);
                int code = httpURLConnection.getResponseCode();
                MyLog.d( "code = " + code);
                if (code == 200 || code == 206) {
                    return DownloadUtils.getHeader(httpURLConnection);
                } else if (code ==404||code==400){
                    throw new  DownloadException("url_invalid");
                } else if (code ==408){
                    throw new  DownloadException("error_request_timeout");
                }else if (code == 999) {
                    throw new  DownloadException("error_download_invalid");
                } else {
                    throw new  DownloadException("ERROR_CODE_EXCEPTION");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                MyLog.e(e);
                throw new  DownloadException("ERROR_OTHER",e);
            }catch (EOFException e){
                MyLog.e(e);
                // The EOFException message becomes the DownloadException message, and getHeader
                // checks that text for "EOF" to decide on a retry.
                throw new  DownloadException(e.getMessage(),e);
            } catch (IOException e) {
                e.printStackTrace();
                MyLog.e(e);
                throw new  DownloadException("exception_network_error",e);
            }  finally{
                closeHttpURLConnection(httpURLConnection);
            }
        }

        /**
         * 在断点续传后，如果处理一次文件头部接口错误后，再次进行获取信息
         * @return
         * @throws DownloadException
         */
        private HashMap<String, String> getHeader() throws DownloadException  {
            HashMap<String, String> headerMap;
            String serverLog = "=getSize";
            // The size request goes to the download URL with "=getSize" appended, not to the plain
            // download URL.
            String urlStr=downloadBean.getDownloadUrl()+serverLog;
            try {
                headerMap = getFileHeader(urlStr);
            } catch (DownloadException e) {
                // Only a message containing "EOF" gets one more attempt. If that attempt also
                // fails, the first exception is rethrown, not the second.
                if (-1 == e.getMessage().indexOf("EOF")) {
                    throw e;
                }
                try {
                    headerMap = getFileHeader(urlStr);
                } catch (DownloadException ex) {
                    ex.printStackTrace();
                    throw e;
                }
            }
            return headerMap;
        }
        public void initFileSize(DownloadBean downloadBean) throws DownloadException {
            HashMap<String, String> headerMap;
            headerMap = getHeader();
            if(headerMap==null){
                //解析头文件失败或者文件传递过来有问题
                throw new  DownloadException("FILE_SIZE_ERROR");
            }
            long fileSize = 0;
            // A missing or blank "fileSize" leaves fileSize at 0, which is rejected below. A
            // non-numeric value makes Long.valueOf throw NumberFormatException.
            String fileSizeStr = headerMap.get("fileSize");
            if (fileSizeStr != null && !"" .equals(fileSizeStr.trim())) {
                fileSize = Long.valueOf(fileSizeStr);
            }
            if (fileSize == 0) {
                //解析头文件失败或者文件传递过来有问题
                throw new  DownloadException("FILE_SIZE_ERROR");
            }
            // The "MD5-value" header is required here, because doDownload fails any finished file
            // whose MD5 does not match it.
            String MD5 = headerMap.get("MD5-value");
            if (MD5 == null || "" .equals(MD5.trim())) {
                throw new  DownloadException("ERROR_MD5");
            }
            // Both values are written only after both have passed their checks, so a failure
            // leaves the bean unchanged.
            downloadBean.setTotalLength(fileSize);
            downloadBean.setMd5(MD5);
        }

    }

}
