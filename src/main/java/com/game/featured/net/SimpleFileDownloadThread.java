/*
 * Downloads files into memory, one at a time, on a daemon thread. Callers queue tasks through
 * downloadFileToMemoryAsync, and run takes them in order from the blocking deque and fetches each
 * with HTTP GET. It checks the bytes' MD5 against the expected hex digest and hands the result to
 * the task's observer on a pool thread. init must be called once to start the thread. Once a task
 * marked to stop it has been handled, run returns.
 */
package com.game.featured.net;

import com.game.util.IOUtil;
import com.game.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SimpleFileDownloadThread extends Thread {

    public static final int BYTES_BLOCK = 1024;

    /**
     * Observer callbacks run on this cached pool, so a slow observer does not hold up the next
     * download.
     */
    private ExecutorService executorService=Executors.newCachedThreadPool();

    private LinkedBlockingDeque<FileDownloadTask> tasksQueue=new LinkedBlockingDeque<>();

    /**
     * setDaemon must come before start, which would otherwise throw; as a daemon the thread does
     * not keep the JVM running.
     */
    public void init(){
        this.setDaemon(true);
        this.start();
    }



    /**
     * 异步下载文件
     * @param url url
     * @param fileMd5Digest 文件期待的md5摘要
     * @param observer 下载完成后的回调
     * @param bStopWhenTaskFinished 任务完成后停止运行
     */
    public void downloadFileToMemoryAsync(String url,String fileMd5Digest,SimpleFileDownloadObserver observer,boolean bStopWhenTaskFinished){
        FileDownloadTask task=new FileDownloadTask();
        task.setUrl(url);
        task.setMd5Digest(fileMd5Digest);
        task.setObserver(observer);
        task.setStopThreadWhenFinished(bStopWhenTaskFinished);
        try {
            // put blocks only when the deque is full, and its default capacity is
            // Integer.MAX_VALUE; an interrupt drops the task with only a stack trace.
            tasksQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }




    @Override
    public void run() {

        // Only a task with the stop flag, downloaded or failed, ends this loop. Any other task
        // returns false and the next one is taken.
        while(true){
           if(executeTask()){
               return;
           }
        }

    }

    /**
     * 执行一个下载任务
     * @return 任务要求完成后停止线程时返回true
     */
    private boolean executeTask(){
        HttpClient httpclient=null;
        InputStream in=null;
        ByteArrayOutputStream bos=null;
        HttpResponse response=null;
        try {
            // Each task gets a new client with 10 second connect and read timeouts, shut down after it.
            HttpParams httpParams= new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,10000);//连接超时
            HttpConnectionParams.setSoTimeout(httpParams,10000);//读取超时
            httpclient = new DefaultHttpClient(httpParams);
            // A new MD5 instance per task, so no digest state carries over between files.
            MessageDigest md5=MessageDigest.getInstance("MD5");

            // take blocks until a task is queued, so the client created above waits idle until
            // then.
            final FileDownloadTask task = tasksQueue.take(); // 获取下载任务
            HttpGet httpget = new HttpGet(task.getUrl());
            try {
                // 发送请求并获得响应对象
                response = httpclient.execute(httpget);

                int statusCode=response.getStatusLine().getStatusCode();
                // Only 200 counts; any other code, such as 404, is reported as failed with an
                // empty array, because the body is never read.
                final boolean succeed=statusCode==HttpStatus.SC_OK;//请求状态码是否正常
                boolean isValidFile=false; //判断文件是否合法

                bos=new ByteArrayOutputStream();
                if(succeed){

                    byte[] buffer=new byte[BYTES_BLOCK];
                    int count=0;
                    in=response.getEntity().getContent();

                    // read returns -1 at end of stream, which ends the loop; each chunk goes into
                    // both the byte copy and the digest.
                    while((count=in.read(buffer,0,buffer.length))>0){
                        bos.write(buffer,0,count);
                        md5.update(buffer,0,count);
                    }

                    String hexDigeset= MD5Util.getHexDigest(md5.digest());
                    String fileHexDigest=task.getMd5Digest();
                    // The comparison is case sensitive and getHexDigest emits lowercase, so an
                    // uppercase expected digest, or a null one, marks the file invalid.
                    if(fileHexDigest!=null && fileHexDigest.equals(hexDigeset)){
                        //做一个MD5校验 确保下载的数据和服务器所存储的数据一样
                        //网络数据传输如果产生传输错误 也可以被检测出来
                        isValidFile=true;
                    }else{
                        System.out.println("SimpleFileDownloadManager invalid file content "+httpget.getURI());
                    }
                }else {
                    System.out.println("SimpleFileDownloadManager get download file  "+httpget.getURI()+"failed with status code "+statusCode);
                }

                final boolean finalIsValidFile = isValidFile;

                final byte[] data=bos.toByteArray();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        SimpleFileDownloadObserver observer=task.getObserver();
                        // The flag is true only for status 200 with a matching digest; on a digest
                        // mismatch the downloaded bytes are still passed, with false.
                        observer.onAsyncFileDownloadComplete(succeed&& finalIsValidFile,data);
                    }
                });

                // Returning true makes run exit; the finally block still closes the stream and
                // shuts the client down first.
                if(task.isStopThreadWhenFinished()){  // 是否任务完毕就停止线程
                    return true;
                }
            }catch (Throwable t){
                // A failed download (timeout, read error) is told as invalid, with no data.
                t.printStackTrace();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.getObserver().onAsyncFileDownloadComplete(false,new byte[0]);
                    }
                });
                return task.isStopThreadWhenFinished();
            }
        } catch (Throwable t) {
            // Failures before the inner try, such as an interrupted take or no MD5 provider, land
            // here; no observer is told and run goes on to the next task.
            t.printStackTrace();
        } finally {
            IOUtil.closeQuiet(in);
            if(httpclient!=null){
                httpclient.getConnectionManager().shutdown();
            }
        }
        return false;
    }

}
