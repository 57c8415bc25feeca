/*
 * Appends timestamped log lines to per-day text files in a "Log" folder, placed in the app's
 * external files directory when external storage is mounted and in files/Log otherwise. init must
 * run first, because it stores the Context that every path lookup needs, resolves today's files
 * and removes old day folders. Writing stays off until setNeedWrite(true). After that, each level
 * method funnels into write, which re-resolves today's files, tags the line with the calling frame
 * on the caller's thread and hands the append to a ThreadManager pool task that holds the class
 * lock. The exception helpers flatten a stack trace into one message for the E file.
 */
package com.gc.savecert.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Log2FileUtils {
    private static final String TAG = "Log2FileUtils";

    /**
     * Type ids passed to write and getLogFile. getLogFile maps each id to its own file name, but
     * write only gives C and E distinct targets.
     */
    private static final int C_LOG_FILE = 0;
    private static final int E_LOG_FILE = 1;
    private static final int G_LOG_FILE = 2;
    private static final int T_LOG_FILE = 3;
    private static final int H_LOG_FILE = 4;

    /**
     * Timestamp format for the caller tag. It is a single static instance used from whichever
     * thread calls write.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat logSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Names each daily folder, for example yyyy-MM-dd. deleteExpiredLogs only considers folders
     * whose names have exactly this shape.
     */
    public static SimpleDateFormat LOG_FOLDER_SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Today's C file, replaced on each refreshLogFiles call. The pool task reads this field when
     * it runs, not when it is queued.
     */
    private static File cFile;
    private static File eFile;

    /**
     * Set by init. getLogFile dereferences it, so an enabled write before init throws from
     * refreshLogFiles.
     */
    private static Context mContext;
    private static Date todayDate;

    //是否需要记录日志
    private static boolean isNeedWrite = false;

    /**
     * Deletes day folders older than yesterday, so today's and yesterday's logs survive. The sweep
     * uses the same storage choice as getLogFile, so it looks in the folder the logs are written
     * to.
     */
    private static void deleteExpiredLogs() {
        try {
            File file;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = new File(mContext.getExternalFilesDir("Log").getPath() + "/");
            } else {
                file = new File(mContext.getFilesDir().getPath() + "/Log/");
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            @SuppressLint("SimpleDateFormat")
            DateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // The cutoff is yesterday, and only folders strictly below it are removed.
            calendar.add(Calendar.DATE, -1);
            String yesterdayDateStr = simpleDateFormat.format(calendar.getTime());
            if (file.isDirectory()) {
                File[] dic = file.listFiles();
                for (File temp : dic) {
                    String fileDate = temp.getName();
                    // Entries that are not named like day folders, such as stray files, are left
                    // untouched.
                    if (!fileDate.matches("\\d{4}-\\d{2}-\\d{2}"))
                        continue;
                    Date dateTime = dft.parse(fileDate);
                    if (null != dateTime) {
                        String logFileDateStr = simpleDateFormat.format(dateTime);
                        // Reformatting to yyyyMMdd makes integer order equal day order, because
                        // year, month and day sit in fixed-width fields from most to least
                        // significant.
                        if (Integer.parseInt(logFileDateStr) < Integer.parseInt(yesterdayDateStr)) {
                            // The contents go first because File.delete cannot remove a non-empty
                            // directory.
                            DataCleanManager.deleteDirContent(temp);
                            temp.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception anywhere ends the sweep, so the remaining folders stay until the next
            // init.
            e.printStackTrace();
        }

    }

    /**
     * Walks the current stack from the top and keeps the first frame that is not native, not in
     * Thread and not in Log2FileUtils. This skips getStackTrace and every helper here, so the tag
     * names the code that called the public method. The result looks like "[time class method
     * Line:n]". If every frame is skipped, the placeholder text is kept; null is returned only for
     * a null stack array.
     */
    private static String buildCallerTag() {
        String result = "[获取失败]";
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements != null) {
            for (StackTraceElement element : elements) {
                if (element.isNativeMethod()) continue;
                if (element.getClassName().equals(Thread.class.getName())) continue;
                if (element.getClassName().equals(Log2FileUtils.class.getName())) continue;
                result = "[" + logSDF.format(new Date()) + " " + element.getClassName() + " "
                        + element.getMethodName() + " Line:" + element.getLineNumber() + "]";
                break;
            }
        } else {
            return null;
        }
        return result;
    }

    // 记录H_日志
    public static void h(final Object msg) {
        write(msg, H_LOG_FILE);
    }

    public static void init(Context context) {
        // The context is stored first because both following calls build paths from it.
        mContext = context;
        refreshLogFiles();
        deleteExpiredLogs();
    }


    /**
     * Builds today's folder path from the current date on every call, so a call after midnight
     * lands in a new folder. A missing folder or file is created. A failed file creation is only
     * logged and the File is still returned. Unknown type ids fall back to c_log.txt.
     */
    private static File getLogFile(int type) {
        final String logCreateDate = LOG_FOLDER_SDF.format(new Date());
        File dic;
        File retFile;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dic = new File(mContext.getExternalFilesDir("Log").getPath() + "/" + logCreateDate + "/");
        } else {
            dic = new File(mContext.getFilesDir().getPath() + "/Log/" + logCreateDate + "/");
        }
        if (!dic.exists())   //判断每日创建的文件夹是否存在，如果不存在则创建
            dic.mkdirs();
        Log.e(TAG, "file.path ==" + dic.getPath() + "\n" + "是否是目录" + dic.isDirectory());
        switch (type) {
            case C_LOG_FILE:
                retFile = new File(dic.getPath() + "/c_log.txt");
                break;
            case E_LOG_FILE:
                retFile = new File(dic.getPath() + "/e_log.txt");
                break;
            case G_LOG_FILE:
                retFile = new File(dic.getPath() + "/g_log.txt");
                break;
            case T_LOG_FILE:
                retFile = new File(dic.getPath() + "/t_log.txt");
                break;
            case H_LOG_FILE:
                retFile = new File(dic.getPath() + "/h_log.txt");
                break;
            default:
                retFile = new File(dic.getPath() + "/c_log.txt");
        }

        if (!retFile.exists()) {
            try {
                retFile.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, "创建日志写入文件失败" + e.toString());
            }
        }
        return retFile;
    }

    /**
     * Recomputes cFile and eFile for the current date. write calls it on every enabled call, so
     * the targets follow the date change.
     */
    private static void refreshLogFiles() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        todayDate = new Date(year, month, day);
        cFile = getLogFile(C_LOG_FILE);
        eFile = getLogFile(E_LOG_FILE);
    }

    /**
     * Returns at once while isNeedWrite is false. The line text is built on the calling thread
     * because buildCallerTag must see the caller's frames; a null msg becomes the text "null". The
     * append runs on the pool, and the class lock stops appends from different tasks from
     * interleaving. Only C_LOG_FILE and E_LOG_FILE have their own target here; every other type,
     * including G, T and H, goes to cFile.
     */
    public static void write(final Object msg, final int type) {
        if (!isNeedWrite) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Date tempDate = new Date(year, month, day);
        refreshLogFiles();
        final String callerTag = buildCallerTag();
        final String logStr = callerTag + " - " + msg;
        ThreadManager.getThreadPool().execute(new Runnable() {
            public void run() {
                synchronized (Log2FileUtils.class) {
                    File targetFile;
                    BufferedWriter writer = null;
                    switch (type) {
                        case C_LOG_FILE:
                            targetFile = cFile;
                            break;
                        case E_LOG_FILE:
                            targetFile = eFile;
                            break;
                        default:
                            targetFile = cFile;
                    }
                    try {
                        // Opens a fresh writer in append mode for each line, and each line ends in
                        // CRLF. The finally block flushes and closes it even when writing fails.
                        writer = new BufferedWriter(new FileWriter(targetFile, true));
                        writer.write(logStr);
                        writer.write("\r\n");
                    } catch (Exception e) {
                        Log.e(TAG, "日志写入文件时出错" + e.toString());
                    } finally {
                        if (writer != null) {
                            try {
                                writer.flush();
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    //写错误信息到文件中
    public static void writeException(String title, Exception e) {
        // Builds getMessage() followed by one "file: class: method: line:" entry per frame, each
        // ending in a newline. The first entry follows the message with no separator, and a null
        // message appears as "null". The title is prepended and the text goes to the E file
        // through e(Object).
        StackTraceElement[] elements = e.getStackTrace();
        StringBuffer buffer = new StringBuffer();
        String msg = e.getMessage();
        buffer.append(msg);
        for (int i = 0; i < elements.length; i++) {
            String fName = elements[i].getFileName();
            String juleiName = elements[i].getClassName();
            String fangfaName = elements[i].getMethodName();
            int hang = elements[i].getLineNumber();
            buffer.append("file:" + fName + " class:" + juleiName + " method:" + fangfaName + " line:" + hang + "\n");
        }
        e(title + buffer);
    }

    // 记录G_日志
    public static void g(final Object msg) {
        write(msg, G_LOG_FILE);
    }

    // 记录G_日志 带Tag标识
    public static void g(final Object msg, Object tag) {
        write(msg + "---" + tag, G_LOG_FILE);
    }

    // 记录T_日志
    public static void t(final Object msg) {
        write(msg, T_LOG_FILE);
    }

    // 记录T_日志 带Tag标识
    public static void t(final Object msg, Object tag) {
        write(msg + "---" + tag, T_LOG_FILE);
    }

    // 记录C_日志
    public static void c(final Object msg) {
        write(msg, C_LOG_FILE);
    }

    // 记录E_日志
    public static void e(final Object msg) {
        write(msg, E_LOG_FILE);
    }

    // 记录E_日志并上传友盟
    public static void e(final Object msg, final Object errorMes) {
        // The cast requires errorMes to be a String or null; any other type throws
        // ClassCastException. The MobclickAgent report happens even while writing is off, since
        // only write checks isNeedWrite.
        write(msg + "---" + errorMes, E_LOG_FILE);
        MobclickAgent.reportError(mContext, (String) errorMes);
    }


    //设置是否需要写日志
    public static void setNeedWrite(boolean needWrite) {
        isNeedWrite = needWrite;
    }

    /**
     * Builds the same text as writeException but starts from toString(), so the class name
     * precedes the message, and uses the fixed prefix "7-555" instead of a title. For an Exception
     * argument Java picks this overload as the more specific one, and both overloads produce
     * identical text.
     */
    public static void saveErrorMessage(Exception e) {
        StackTraceElement[] elements = e.getStackTrace();
        StringBuffer buffer = new StringBuffer();
        String msg = e.toString();
        buffer.append(msg);
        for (int i = 0; i < elements.length; i++) {
            String fName = elements[i].getFileName();
            String juleiName = elements[i].getClassName();
            String fangfaName = elements[i].getMethodName();
            int hang = elements[i].getLineNumber();
            buffer.append("file:" + fName + " class:" + juleiName + " method:" + fangfaName + " line:" + hang + "\n");
        }

        e("7-555" + buffer);
    }

    public static void saveErrorMessage(Throwable e) {
        // Covers Throwables that are not Exceptions, such as Errors, with the same formatting.
        StackTraceElement[] elements = e.getStackTrace();
        StringBuffer buffer = new StringBuffer();
        String msg = e.toString();
        buffer.append(msg);
        for (int i = 0; i < elements.length; i++) {
            String fName = elements[i].getFileName();
            String juleiName = elements[i].getClassName();
            String fangfaName = elements[i].getMethodName();
            int hang = elements[i].getLineNumber();
            buffer.append("file:" + fName + " class:" + juleiName + " method:" + fangfaName + " line:" + hang + "\n");
        }

        e("7-555" + buffer);
    }
}
