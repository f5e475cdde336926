/*
 * Fetches one chapter's content from the Content.aspx endpoint and keeps a per-user copy of it on
 * disk. get stores the listener and sends the paging query. onSuccess checks ret_result, parses
 * detail and userinfo with Gson, writes the detail JSON through saveChapterInfoToFile, then calls
 * the listener's three-argument success. Every failure path, including both onFailure overloads,
 * goes through sendFailMsg. Cache files are UTF-8 bytes stored in reverse order, so
 * getChapterInfoFromFile reverses them again before parsing, and getDownloadChapter lists the
 * chapter codes that have such a file.
 */
package com.telsario.huanreader.http.request;

import android.util.Log;

import com.google.gson.Gson;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.ChapterDetailData;
import com.telsario.huanreader.bean.UserInfo;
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
 * Description:章节详情请求,新接口
 */
public class ChapterDetailNewRequest extends PZAsynnClientJson {

    /**
     * Set by get and read by onSuccess and sendFailMsg; while it is null, results and failures are
     * dropped without notice.
     */
    private ChapterDetailListener mListener;
    /**
     * Values meant for the direction argument of get, which forwards it unchanged as the Direction
     * parameter.
     */
    public static final String NEXT = "next";
    public static final String PRE = "pre";
    /**
     * Mode values; get always puts MODE_READ into the Mode parameter.
     */
    public static final String MODE_READ = "read"; // 阅读器模式
    public static final String MODE_DOWNLOAD = "download"; // 本地模式

    /**
     * <p>
     * Description:请求
     */
    public RequestHandle get(String mode, int position, String direction, String chaptercode, String un, String novelid,
                             ChapterDetailListener listener) {
        // Stored before the request starts, so the callbacks for this request find the listener
        // already in place.
        mListener = listener;
        RequestParams params = new RequestParams();
        params.put("Mode", MODE_READ); // 阅读器模式
        params.put("Position", position); // 标识偏移量
        params.put("Direction", direction); // 翻页方向
        params.put("ChapterCode", chaptercode); // 得到指定的章节
        params.put("UN", un); // 用户标识
        params.put("NovelId", novelid); // 小说 id
        // The handle goes back to the caller at once; the result arrives later through onSuccess
        // or one of the onFailure overloads.
        return super.get("http://if.novel.example/Product/Chapter/Content.aspx", params);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        try {
            // A null body counts as a failure and reports the HTTP status with a generic
            // load-failed message.
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
                return;
            }

            // 直接取ret_result对象，判断是否有数据
            JSONObject ret_result = (JSONObject) response.get("ret_result");
            // getInt and getString throw JSONException when ret_result lacks these keys, which
            // leads to the parse-failure catch below.
            int ret_code = ret_result.getInt("ret_code");
            String strMsg = ret_result.getString("ret_message");

            // A ret_code of 0 is treated as a server-side failure and the server's own ret_message
            // is passed on; any other value continues.
            if (ret_code == 0) {
                sendFailMsg(ret_code, strMsg);
                return;
            }

            // isNull is true for a missing key and for an explicit JSON null, so either case gives
            // the empty-detail failure.
            if (response.isNull("detail")) {
                sendFailMsg(ret_code, "章节详细信息为空");
                return;
            } else {

                JSONObject detailJson = (JSONObject) response.get("detail");
                // The bean is parsed first because its novel id and chapter code name the cache
                // file; the raw detail JSON is what gets saved, not the bean.
                ChapterDetailData chapterDetail = new Gson().fromJson(detailJson.toString(),
                        ChapterDetailData.class);

                // 将json数据存储到本地
                saveChapterInfoToFile(chapterDetail.getNovelid(), chapterDetail.getChapterCode(), detailJson.toString());

                // 用户信息
                JSONObject userInfoJson = (JSONObject) response.get("userinfo");
                // response.get throws JSONException when userinfo is absent, so such a response
                // reports failure even though the chapter file was already written.
                UserInfo userInfo = new Gson().fromJson(userInfoJson.toString(),
                        UserInfo.class);

                if (mListener != null) {
                    // ret_code is non-zero at this point; the listener gets it together with the
                    // parsed chapter and user info.
                    mListener.success(ret_code, chapterDetail, userInfo);
                }
            }

        } catch (JSONException e) {
            // Both catches send the same text with the HTTP status, so a listener cannot tell a
            // JSON error from any other exception.
            sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
        } catch (Exception e) {
            // Covers exceptions other than JSONException, such as a failed JSONObject cast or a
            // Gson syntax error.
            sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // Transport or HTTP errors with a JSON body reuse the parse-failure text.
        sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // Same handling for error responses whose body is not JSON.
        sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
    }

    /**
     * <p>
     * Description:getChapterInfoFromFile
     */
    public ChapterDetailData getChapterInfoFromFile(String id, String currChapterCode) {
        ChapterDetailData chapterListBean = null;

        // Example: for user id 7, id 42 and chapter code 3, this is NOVEL_CACHEPATH followed by
        // 7/42/3.chapt, which is the same path saveChapterInfoToFile writes.
        String filename = CommonUtils.NOVEL_CACHEPATH + ChatReaderApplication.userInfo.id + "/" + id + "/"
                + currChapterCode + ".chapt";
        try {
            // A missing or zero-length file skips reading and returns null, which callers treat as
            // not cached.
            if (isFileExist(filename)) {
                String json = getStringFromFile(filename);
                // If the decoded text is blank, jsonParser also gives null.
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
        // available() on a local file reports its size, so the buffer is sized to hold the whole
        // file for a single read.
        try (FileInputStream fin = new FileInputStream(filename)) {
            byte[] bytes = new byte[fin.available()];
            fin.read(bytes);
            reverbytes = new byte[bytes.length]; // 存储反转后的byte数组
            // Undoes the reversal done when saving; for example, stored bytes [c, b, a] come back
            // as [a, b, c].
            for (int i = 0; i < bytes.length; i++) {
                reverbytes[bytes.length - i - 1] = bytes[i]; // 倒置buff的顺序
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decoding runs only after the full reversal, because the bytes of each multi-byte UTF-8
        // character are scrambled until the order is restored.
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
        // Blank names are rejected without touching the file system.
        if (!StringUtil.isBlank(fileName)) {
            File fd = new File(fileName);
            // Existence is not enough: a zero-length file counts as absent.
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
        // baseDir is the per-user root that every chapter path must stay inside.
        String baseDir = CommonUtils.NOVEL_CACHEPATH + ChatReaderApplication.userInfo.id + "/";
        filename.append(baseDir + id);

        // The final file path is checked before any directory is made, so an id or chapter code
        // that resolves outside baseDir only logs and writes nothing.
        if (!isInsideDir(new File(baseDir), new File(filename.toString() + "/" + currChapterCode + ".chapt"))) {
            Log.e("BD", "Invalid chapter path");
            return;
        }

        File f = new File(filename.toString());
        // mkdirs also creates missing parents, such as the user folder.
        if (!f.exists()) {
            f.mkdirs();
        }

        filename.append("/" + currChapterCode + ".chapt");

        // Creates the parent of the .chapt path, which differs from the novel folder when the
        // chapter code itself contains '/' segments.
        this.invalidateDirOrFile(filename.toString()); // 必须调用，创建目录
        FileOutputStream out = null;
        try {

            File file = new File(filename.toString());
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so a re-fetched chapter replaces its
            // old copy.
            out = new FileOutputStream(file);
            // The bytes are encoded and then reversed, so the stored file is not plain JSON and
            // must be read back through getStringFromFile.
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
            // out stays null if opening failed, so close is attempted only on a stream that was
            // opened.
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
    	// Keeps everything up to and including the last '/'; for example, a/b/c.chapt gives a/b/.
    	String path = fullpath.substring(0, fullpath.lastIndexOf("/") + 1);
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    private static boolean isInsideDir(File base, File target) {
        try {
            // Canonical paths resolve '..' segments and links, so the comparison is made on real
            // locations; an IOException while resolving counts as outside.
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator stops a prefix match with a sibling: base /c/7 accepts
            // /c/7/42/1.chapt but rejects /c/70/1.chapt.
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
    private ChapterDetailData jsonParser(String json)
            throws XmlPullParserException, IOException {
        // Blank input returns null without calling Gson.
        if (StringUtil.isBlank(json)) {
            return null;
        }

        // Gson fills ChapterDetailData by matching JSON field names.
        return new Gson().fromJson(json, ChapterDetailData.class);
    }

    /**
     * <p>
     * Description:获取指定小说的下载了的章节并且将code列出
     */
    public List<String> getDownloadChapter(String bid) {
        // An absent or empty novel folder gives an empty list, never null.
        List<String> result = new ArrayList<String>();
        StringBuilder filename = new StringBuilder();
        filename.append(CommonUtils.NOVEL_CACHEPATH + ChatReaderApplication.userInfo.id + "/" + bid);

        if (this.isFileExist(filename.toString())) {
            File file = new File(filename.toString());
            // listFiles returns null when the path cannot be listed as a directory, hence the null
            // check.
            File[] childs = file.listFiles();
            if (childs != null && childs.length > 0) {
                for (File f : childs) {
                    if (f.getName().endsWith(".chapt")) {
                        // The code is the part of the name before the first ".chapt"; for example,
                        // 15.chapt gives 15. Other files are skipped.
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
        // With no listener set, failures are dropped silently.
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
        void success(int code, ChapterDetailData chapterListBean,
                     UserInfo userbean);

        /**
         * <p>
         * Description:失败处理 void
         */
        void fail(int code, String msg);
    }

}
