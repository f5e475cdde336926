/*
 * Loads one chapter through the Read.aspx endpoint and caches it per user on disk. get stores the
 * listener and sends the paging query. onSuccess checks ret_result, turns detail into a
 * ChapterDetailData, saves the raw detail JSON, then passes the bean to the listener's
 * two-argument success. Server-code failures, missing detail, parse errors and transport errors
 * all go through sendFailMsg. Cache files sit at NOVEL_CACHEPATH, user id, novel id and chapter
 * code plus .chapt, and hold reversed UTF-8 bytes that getStringFromFile turns back into text.
 */
package com.telsario.huanreader.http.request;

import android.util.Log;

import com.google.gson.Gson;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.ChapterDetailData;
import com.telsario.huanreader.utils.CommonUtils;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * Description:章节详情请求
 */
@Deprecated
public class ChapterDetailRequest extends PZAsynnClientJson {

    /**
     * Replaced on every get(), so only the latest request's listener is called.
     */
    private ChapterDetailListener mListener;
    /**
     * Direction values forwarded as the Direction parameter.
     */
    public static final String NEXT = "next";
    public static final String PRE = "pre";
    /**
     * The Mode parameter is always filled with MODE_READ.
     */
    public static final String MODE_READ = "read"; // 阅读器模式
    public static final String MODE_DOWNLOAD = "download"; // 本地模式

    /**
     * <p>
     * Description:请求
     */
    public RequestHandle get(String mode, int position, String direction, String chaptercode,
                            String un, String novelid, ChapterDetailListener listener) {
        mListener = listener;
        RequestParams params = new RequestParams();
        params.put("Mode", MODE_READ); // 阅读器模式
        params.put("Position", position); // 标识偏移量
        params.put("Direction", direction); // 翻页方向
        params.put("ChapterCode", chaptercode); // 得到指定的章节
        params.put("UN", un); // 用户标识
        params.put("NovelId", novelid); // 小说 id

        // Returns right away; the outcome comes later through onSuccess or onFailure.
        return super.get("http://if.novel.example/Product/Chapter/Read.aspx", params);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        try {
            // A null body is reported as a failure with the HTTP status.
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
                return;
            }

            // 直接取ret_result对象，判断是否有数据
            JSONObject ret_result = (JSONObject) response.get("ret_result");
            // Missing ret_code or ret_message throws JSONException and ends in the parse-failure
            // catch.
            int ret_code = ret_result.getInt("ret_code");
            String strMsg = ret_result.getString("ret_message");

            // Zero marks a server failure, reported with the server's message; any other code is
            // accepted.
            if (ret_code == 0) {
                sendFailMsg(ret_code, strMsg);
                return;
            }

            // Both an absent key and a JSON null count as empty detail.
            if (response.isNull("detail")) {
                sendFailMsg(ret_code, "章节详细信息为空");
                return;
            } else {

                JSONObject detailJson = (JSONObject) response.get("detail");
                // Parsed before saving because the bean supplies the novel id and chapter code
                // that form the file path.
                ChapterDetailData chapterDetail = new Gson().fromJson(
                        detailJson.toString(), ChapterDetailData.class);

                // 将json数据存储到本地
                saveChapterInfoToFile(chapterDetail.getNovelid(), chapterDetail.getChapterCode(), detailJson.toString());

                if (mListener != null) {
                    // Unlike ChapterDetailNewRequest, no userinfo is read, so a response without
                    // it still succeeds.
                    mListener.success(ret_code, chapterDetail);
                }
            }

        } catch (JSONException e) {
            // Every exception leads to the same message with the HTTP status, not the ret_code.
            sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                          JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // Transport and HTTP errors reuse the parse-failure text.
        sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // Same handling for error bodies that are not JSON.
        sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
    }

    /**
     * <p>
     * Description:getChapterInfoFromFile
     */
    public ChapterDetailData getChapterInfoFromFile(String id, String currChapterCode) {
        ChapterDetailData chapterListBean = null;

        StringBuilder filename = new StringBuilder();

        // Must match the path built in saveChapterInfoToFile, or cached chapters are never found.
        filename.append(CommonUtils.NOVEL_CACHEPATH + ChatReaderApplication.userInfo.id + "/" + id
                + "/" + currChapterCode + ".chapt");
        try {

            // Zero-length or missing files return null without reading.
            if (isFileExist(filename.toString())) {
                String json = getStringFromFile(filename.toString());
                // A blank decoded string makes jsonParser return null.
                chapterListBean = this.jsonParser(json);

                return chapterListBean;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return chapterListBean;
    }

    /**
     * <p>
     * Description:getStringFromFile
     */
    public String getStringFromFile(String filename) throws UnsupportedEncodingException {
        String res = null;
        byte[] reverbytes = null;
        try (FileInputStream fin = new FileInputStream(filename)) {
            // The buffer takes the file's reported size so the whole file is read at once.
            byte[] bytes = new byte[fin.available()];
            fin.read(bytes);
            reverbytes = new byte[bytes.length]; // 存储反转后的byte数组
            // Reverses the stored order back; [c, b, a] becomes [a, b, c].
            for (int i = 0; i < bytes.length; i++) {
                reverbytes[bytes.length - i - 1] = bytes[i]; // 倒置buff的顺序
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // UTF-8 decoding is valid only once the bytes are in their original order.
        res = new String(reverbytes, "utf-8");

        return res;
    }

    /**
     * <p>
     * Description:文件是否存在
     *
     * @param fileName -- 文件名字
     * @return boolean
     */
    public boolean isFileExist(String fileName) {
        boolean isExistence = false;
        // Blank names return false without any file-system call.
        if (!StringUtil.isBlank(fileName)) {
            File fd = new File(fileName);
            // An empty file counts as not existing.
            if (fd.exists() && fd.length() > 0) {
                isExistence = true;
            }
        }

        return isExistence;
    }

    /**
     * <p>
     * Description:保存
     */
    public void saveChapterInfoToFile(String id, String currChapterCode, String content) {
        StringBuilder filename = new StringBuilder();

        // Every chapter file must resolve inside this per-user folder.
        String baseDir = CommonUtils.NOVEL_CACHEPATH + ChatReaderApplication.userInfo.id + "/";
        filename.append(baseDir + id
                + "/" + currChapterCode + ".chapt");

        // Checks the full file path before creating anything, so a code or id that resolves
        // outside baseDir is logged and skipped.
        if (!isInsideDir(new File(baseDir), new File(filename.toString()))) {
            Log.e("BD", "Invalid chapter path");
            return;
        }

        // Here this is the only step that creates the novel folder and any folders in the chapter
        // code.
        this.invalidateDirOrFile(filename.toString()); // 必须调用，创建目录
        FileOutputStream out = null;
        try {

            File file = new File(filename.toString());
            if (!file.exists()) {
                file.createNewFile();

            }
            // Opening truncates an existing file, so each save replaces the old copy.
            out = new FileOutputStream(file);
            // Bytes are reversed before writing, matching the reversal in getStringFromFile.
            byte[] bytes = content.getBytes("utf-8");

            byte[] reverbytes = new byte[bytes.length]; // 存储反转后的byte数组
            for (int i = 0; i < bytes.length; i++) {
                reverbytes[bytes.length - i - 1] = bytes[i]; // 倒置buff的顺序
            }
            out.write(reverbytes, 0, reverbytes.length);
        } catch (FileNotFoundException ex) {
            Log.e("BD", "FileNotFoundException");
        } catch (IOException e) {
            Log.e("BD", "IOException");
        } finally {
            // Closes only a stream that actually opened.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * <p>
     * Description:判断文件或者文件目录是否存在,如果不存在,则创建
     */
    private void invalidateDirOrFile(String fullpath) {
    	// Cuts after the last '/'; for example, x/42/3.chapt gives x/42/.
    	String path = fullpath.substring(0, fullpath.lastIndexOf("/") + 1);
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    private static boolean isInsideDir(File base, File target) {
        try {
            // Both paths are resolved to their real form; a resolution error is treated as
            // outside.
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The appended separator makes base /c/7 reject /c/70/... while accepting /c/7/....
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * <p>
     * Description:解析json --- 单章
     *
     * @param json -- json数据
     * @return ChapterDetailData
     * @throws XmlPullParserException
     * @throws IOException
     */
    private ChapterDetailData jsonParser(String json) throws XmlPullParserException,
            IOException {
        // Returns null for blank text instead of parsing it.
        if (StringUtil.isBlank(json)) {
            return null;
        }

        return new Gson().fromJson(json, ChapterDetailData.class);
    }

    /**
     * <p>
     * Description:获取指定小说的下载了的章节并且将code列出
     */
    public List<String> getDownloadChapter(String bid) {
        // Always returns a list; it is empty when nothing is cached.
        List<String> result = new ArrayList<String>();
        StringBuilder filename = new StringBuilder();
        filename.append(CommonUtils.NOVEL_CACHEPATH + ChatReaderApplication.userInfo.id + "/" + bid);

        if (this.isFileExist(filename.toString())) {
            File file = new File(filename.toString());
            // A null result, for a path that cannot be listed, is skipped.
            File[] childs = file.listFiles();
            if (childs != null && childs.length > 0) {
                for (File f : childs) {
                    if (f.getName().endsWith(".chapt")) {
                        // Strips from the first ".chapt" onward; for example, 8.chapt yields 8.
                        result.add(f.getName().substring(0, f.getName().indexOf(".chapt")));
                    }
                }
            }
        }

        return result;
    }

    /**
     * <p>
     * Description: 发送失败信息 void
     */
    private void sendFailMsg(int code, String msg) {
        // Failures go nowhere when no listener is set.
        if (mListener != null) {
            mListener.fail(code, msg);
        }
    }

    /**
     * <p>
     * Description:章节详情回调
     */
    public interface ChapterDetailListener {

        /**
         * <p>
         * Description:成功处理
         */
        void success(int code, ChapterDetailData chapterListBean);

        /**
         * <p>
         * Description:失败处理 void
         */
        void fail(int code, String msg);
    }

}
