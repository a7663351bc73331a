/*
 * Uploads a diary entry's images, plus an optional certificate picture, to the picture server. It
 * then publishes the entry with the returned picture ids and reports the outcome to an
 * IReleaseFinishListener. execute starts one asynchronous upload per file, and each upload
 * outcome, including a missing file or an error, calls release, which compares the shared counters
 * successCount, uploadCount and totalCount. When every upload has succeeded, release builds the
 * tag JSON keyed by picture id and sends the publish request; when all have finished with any
 * failure, it reports failure instead. The listener must be set before execute, since release
 * calls it without a null check.
 */
package com.dev.beautydiary.service;

import android.content.Context;
import android.text.TextUtils;

import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.entity.JsonResult;
import com.dev.beautydiary.entity.TagEntity;
import com.dev.beautydiary.parser.SimpleInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.MyJSONObject;
import com.dev.beautydiary.utils.TextUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseTask {
    private static final int PUBLISH_TIME_DELAY = 1000;

    private static final String TAG = "ReleaseTask";

    private List<ImageEntity> imgBackList = new ArrayList<ImageEntity>();
    private ImageEntity audio = null;
    private long mLastUpdateTime = 0;

    private IReleaseFinishListener mFinishListener;

    public static final int SIZE_UNKNOWN = -1;


    private ReleaseJob mJob;// 发布任务对象
    private Context mContext;
    /** 记录最新的进度状态 */
    private ReleaseResult mResult = new ReleaseResult(SIZE_UNKNOWN, this,
            null);

    // 发布的反馈（成功或者失败）
    public interface IReleaseFinishListener {
        void onTaskFailure(ReleaseResult result);

        void onTaskSuccess(ReleaseResult result);

        void onTaskCanceled(ReleaseJob job);
    }

    /**
     * successCount counts uploads that returned the success code, uploadCount counts every
     * finished upload whether it succeeded or not, and totalCount is the number expected: the
     * images plus one if a certificate is set.
     */
    int successCount = 0;
    int uploadCount = 0;
    int totalCount = 0;

    /**
     * imgJsonObj maps each picture id to its tag array, or to 0 when it has no tags, and is sent
     * as the tags parameter; imgRetArray holds one object per image and is stored on the entity
     * after a successful publish.
     */
    private MyJSONObject imgJsonObj = new MyJSONObject();
    private JSONArray imgRetArray = new JSONArray();

    /**
     * Maps an image's position in the job list to the pid returned for it, so the publish order
     * follows the list and not the order in which responses arrive.
     */
    private HashMap<Integer, String> key = new HashMap<>();

    public ReleaseTask(ReleaseJob job, Context context) {
        mContext = context;
        mJob = job;
    }

    // 提供结果回调
    public void setUploadFinishListener(IReleaseFinishListener releaseFinishListener) {
        mFinishListener = releaseFinishListener;
    }

    public ReleaseJob getJob() {
        return mJob;
    }

    // 上传所有图片及凭证
    public void execute() {

        // Counters start from zero for this run; each upload adds to uploadCount exactly once on
        // every path it can end by, so finished uploads can be compared with totalCount.
        successCount = 0;
        uploadCount = 0;
        // totalCount is set before the images start, since a missing file is counted at once
        if (!TextUtils.isEmpty(mJob.getEntity().getCertificate())) {
            totalCount = mJob.getEntity().getList().size() + 1;
            uploadCertificate(mJob.getEntity().getCertificate());
        } else {
            totalCount = mJob.getEntity().getList().size();
        }
        // Each upload is asynchronous, so this loop only starts them; their results arrive later
        // through release.
        for (int i = 0; i < mJob.getEntity().getList().size(); i++) {
            upload(i, mJob.getEntity().getList().get(i));
        }
        // With no images and no certificate no upload would ever call release, so publish here; in
        // release 0 equals 0 takes the publish branch with an empty tags object.
        if (totalCount == 0) {
            release();
        }

    }

    /**
     * 上传凭证
     */
    private void uploadCertificate(final String filePath) {

        String url = HttpUtil.addBaseGetParams(
                "https://uppic.diaryapp.example/beauty/interface/picture/upload?");

        // A null or empty path or a file not on disk counts as a finished but failed upload, so
        // uploadCount still reaches totalCount and failure can be reported.
        File file = null;
        if (TextUtil.isNotNull(filePath)) {
            file = new File(filePath);
            if (!file.exists()) {
                file = null;
            }
        }
        if (file == null) {
            LogUtil.d(TAG, "file is null");
            uploadCount++;
            release();
        } else {
            try {
                OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.d(TAG, "error e=" + e.getMessage());
                        uploadCount++;
                        release();
                    }

                    @Override
                    public void onResponse(String response) {

                        LogUtil.d(TAG, "response=" + response);


                        SimpleInfoParser parser = new SimpleInfoParser("pid");

                        JsonResult<String> retObj = (JsonResult<String>) parser
                                .parse(response);

                        if (retObj.getErrorCode() == UrlConst.SUCCESS_CODE) {
                            // The local path is replaced with the server pid, so the publish
                            // request sends the pid as the certificate parameter.
                            mJob.getEntity().setCertificate(retObj.getRetObj());
                            successCount++;
                            uploadCount++;
                            release();
                        } else {
                            // A non-success code counts as finished without success, which rules
                            // out publishing and lets the failure branch of release fire once all
                            // uploads end.
                            uploadCount++;
                            release();
                        }
                    }

                }, file, "picture");
            } catch (IOException e) {
                e.printStackTrace();
                uploadCount++;
                release();
            }
        }

    }

    /**
     * 上传图片
     */
    private void upload(final int index, ImageEntity imgEntity) {

        String url = HttpUtil.addBaseGetParams(
                "https://uppic.diaryapp.example/beauty/interface/picture/upload?");

        File file = null;
        String filePath = mJob.getEntity().getList().get(index).getImgPath();
        if (TextUtil.isNotNull(filePath)) {
            file = new File(filePath);
            if (!file.exists()) {
                file = null;
            }
        }
        LogUtil.e(TAG, "upload file path=" + filePath);
        if (file == null) {
            LogUtil.d(TAG, "file is null");
            uploadCount++;
            release();
        } else {
            LogUtil.e(TAG, "file length = " + file.length());
            try {
                // Same flow as uploadCertificate, except that a success stores the returned pid in
                // key under this image's index instead of on the entity.
                OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.d(TAG, "error e=" + e.getMessage());
                        uploadCount++;
                        release();
                    }

                    @Override
                    public void onResponse(String response) {

                        LogUtil.d(TAG, "response=" + response);


                        // The parser is given "pid"; on the success code its getRetObj() value is
                        // the picture id recorded for this index.
                        SimpleInfoParser parser = new SimpleInfoParser("pid");

                        JsonResult<String> retObj = (JsonResult<String>) parser
                                .parse(response);

                        if (retObj.getErrorCode() == UrlConst.SUCCESS_CODE) {
                            key.put(index, retObj.getRetObj());
                            successCount++;
                            uploadCount++;
                            LogUtil.d(TAG, "key pid=" + index + "," + key.get(index));
                            release();
                        } else {
                            uploadCount++;
                            release();
                        }
                    }
                }, file, "picture");
            } catch (IOException e) {
                e.printStackTrace();
                uploadCount++;
                release();
            }
        }

    }

    /**
     * 发布
     */
    private void release() {

        // Only when every upload succeeded, certificate included, so key holds a pid for each
        // index from 0 to the image count minus one and the loop can read key and the job list at
        // the same index.
        if (totalCount == successCount) {
            // 将图片信息生成JSON结构
            for (int index = 0; index < key.size(); index++) {
                JSONArray tagArray = new JSONArray();

                List<TagEntity> tagList = mJob.getEntity().getList().get(index)
                        .getTagList();
                if (tagList != null) {
                    for (int k = 0; k < tagList.size(); k++) {
                        JSONObject tagObj = tagList.get(k).obj2Json();
                        tagArray.put(tagObj);
                    }
                }

                try {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("pid", key.get(index));
                    // Example: pids p1 with one tag and p2 with none give imgJsonObj
                    // {"p1":[tag],"p2":0} and imgRetArray
                    // [{"pid":"p1","tags":[tag]},{"pid":"p2","p2":0}].
                    if (tagArray == null || tagArray.length() == 0) {
                        imgJsonObj.put(key.get(index), 0);
                        itemObj.put(key.get(index), 0);
                    } else {
                        imgJsonObj.put(key.get(index), tagArray);
                        itemObj.put("tags", tagArray);
                    }
                    imgRetArray.put(itemObj);
                    LogUtil.d(TAG, "imgJsonObj pid=" + key.get(index));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }




            String url = HttpUtil.addBaseGetParams(
                    "https://www.diaryapp.example/beauty/v1.2/interface/statuses/update?");
            // The publish call is a GET, with every entry field appended to the URL as an encoded
            // query parameter.
            StringBuffer sb = new StringBuffer(url);
//            status 日记标题
//            area_id 区域id
//            hospital_id 医院id
//            doctor_id 医生id
//            score 评分
//            certificate 凭证照片pid
//            tags 照片标签
            sb.append("&status=" + encodeParam(mJob.getEntity().getStatus()));
            sb.append("&area_id=" + encodeParam(mJob.getEntity().getAreaId()));
            sb.append("&hospital_id=" + encodeParam(mJob.getEntity().getHospitalId()));
            sb.append("&doctor_id=" + encodeParam(mJob.getEntity().getDoctorId()));
            sb.append("&score=" + encodeParam(mJob.getEntity().getScore()));
            sb.append("&certificate=" + encodeParam(mJob.getEntity().getCertificate()));
            try {
                // tags carries imgJsonObj, the pid-to-tags object, as URL-encoded JSON text.
                sb.append("&tags=" + URLEncoder.encode(imgJsonObj.toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            OkHttpClientManager.getAsyn(sb.toString(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.d(TAG, "error e=" + e.getMessage());
                    DialogUtils.showToast(mContext, "发布失败");
                    // A transport error is reported like a rejected publish: a failure toast,
                    // stateCode -1 and onTaskFailure.
                    mResult.stateCode = -1;
                    mFinishListener.onTaskFailure(mResult);

                }

                @Override
                public void onResponse(String response) {
                    LogUtil.d(TAG, "response=" + response);
                    SimpleInfoParser parser = new SimpleInfoParser("status_id");

                    JsonResult<String> retObj = (JsonResult<String>) parser
                            .parse(response);
                    // statusId is read before the code check but is used only on success, as the
                    // entry's network id.
                    String statusId = retObj.getRetObj();
                    if (retObj.getErrorCode() != UrlConst.SUCCESS_CODE) {
                        DialogUtils.showToast(mContext, "发布失败");
                        mResult.stateCode = -1;
                        mFinishListener.onTaskFailure(mResult);
                        return;
                    }

                    DialogUtils.showToast(mContext, "发布成功");

                    mResult.stateCode = UrlConst.SUCCESS_CODE;
                    mJob.getEntity().setNetId(statusId);// 设置网络ID
                    mJob.getEntity().setImgNetJson(imgRetArray.toString());// 设置图片反馈
                    mFinishListener.onTaskSuccess(mResult);
                }
            });

        } else if (totalCount == uploadCount) {
            // Every upload has finished but at least one failed; while uploads are still pending,
            // uploadCount stays below totalCount and release reports nothing.
            mResult.stateCode = -1;
            mFinishListener.onTaskFailure(mResult);
        } else if (successCount == 0 && uploadCount == 0) {
            LogUtil.d(TAG, "successCount=0 and uploadCount=0");
            mResult.stateCode = -1;
            mFinishListener.onTaskFailure(mResult);
        }

    }

    /**
     * String.valueOf turns null into the text "null", which is then sent as is, and URLEncoder
     * turns a space into "+"; the catch returns the raw text, though UTF-8 is always supported in
     * Java.
     */
    private static String encodeParam(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }
}
