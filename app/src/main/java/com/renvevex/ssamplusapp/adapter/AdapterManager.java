/*
 * Routes each API request: request() turns the numeric api code in Params into a target URL and a
 * Jackson response type, stores both on the Params, and runs an AsyncSender for it on a background
 * thread pool. The base URL is fixed when the object is built, from CUser.test_mode, and getUri()
 * reads it back for most codes. One HttpHelper and one ObjectMapper are shared by every sender
 * this instance starts. close() ends the pool, so any request made after it fails to start, and
 * shutdownConnectionManager() closes the helper's connections.
 */
package com.renvevex.ssamplusapp.adapter;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.Constants;
import com.renvevex.ssamplusapp.container.ApiResult;
import com.renvevex.ssamplusapp.container.IntroAppcheck;
import com.renvevex.ssamplusapp.container.LecDetailInfo;
import com.renvevex.ssamplusapp.container.LectureData;
import com.renvevex.ssamplusapp.container.LogInfo;
import com.renvevex.ssamplusapp.container.Login;
import com.renvevex.ssamplusapp.container.LoginAppcheck;
import com.renvevex.ssamplusapp.container.MyLectureInfo;
import com.renvevex.ssamplusapp.container.MyPdsDetailInfo;
import com.renvevex.ssamplusapp.container.MyPdsInfo;
import com.renvevex.ssamplusapp.container.SuppLecture;
import com.renvevex.ssamplusapp.container.SuppLectureDetail;
import com.renvevex.ssamplusapp.container.SuppPdsInfo;
import com.renvevex.ssamplusapp.container.SuppVodInfo;
import com.renvevex.ssamplusapp.container.Version;
import com.renvevex.ssamplusapp.container.VodInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterManager  extends BaseRequestManager {

    /**
     * Shared by every AsyncSender this manager starts, so all requests use the same connection
     * handling.
     */
    HttpHelper _httpHelper = new HttpHelper();
    /**
     * One mapper serves all requests; each sender gets the response type from Params rather than
     * from this field.
     */
    ObjectMapper _objectMapper = new ObjectMapper();
    /**
     * A cached pool creates threads on demand and reuses idle ones, so several requests submitted
     * together run in parallel rather than queueing behind each other.
     */
    ExecutorService _threadExecutor = Executors.newCachedThreadPool();


    /**
     * CUser.test_mode 0 selects Constants.baseUrl_test and any other value selects
     * Constants.baseUrl; the flag is read only here, so changing it later does not affect an
     * existing instance.
     */
    public AdapterManager(){

        if (CUser.test_mode== 0) {
            super.setBaseUrl(Constants.baseUrl_test);
        }else {
            super.setBaseUrl(Constants.baseUrl);
        }
    }

    /**
     * Chooses the base URL the same way as the no-argument constructor, from CUser.test_mode.
     */
    public AdapterManager(int mode){
        if (CUser.test_mode == 0) {
            super.setBaseUrl(Constants.baseUrl_test);
        }else {
            super.setBaseUrl(Constants.baseUrl);
        }
    }

    public void request(Params params){
        try {
            Log.d("qwer123456", "씹111 :" + getTypeReference(params.getApi()));
            Log.d("qwer123456", "씹222: " + params.getApi());
            // The URL and type are stored on params before execute(), because once the task is
            // submitted it may start at any moment on a pool thread.
            params.setUri(getUri(params.getApi()));
            params.setValueTypeRef(getTypeReference(params.getApi()));
            _threadExecutor.execute(new AsyncSender(_httpHelper, _objectMapper, params));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses anonymous TypeReference subclasses so Jackson can see the full generic type, such as
     * List<MyLectureInfo> for code 2. Codes 6 and 7 share VodInfo, 14 and 15 share SuppVodInfo,
     * and 8, 10, 11 and 16 share LogInfo. Any code not listed, such as 21, falls through to null.
     */
    private TypeReference<?> getTypeReference(int api){ //Api에 의해서 넘어오는 업무코드로 해당하는 타입레퍼런스를 가져 옴
        switch(api){
            case 0:
                return new TypeReference<Version>(){

                };
            case 1:
                return new TypeReference<Login>(){

                };
            case 2:
                return new TypeReference<List<MyLectureInfo>>(){

                };
            case 3:
                return new TypeReference<List<LecDetailInfo>>(){

                };
            case 4:
                return new TypeReference<List<MyPdsInfo>>(){

                };
            case 5:
                return new TypeReference<List<MyPdsDetailInfo>>(){

                };
            case 6:
                return new TypeReference<VodInfo>(){

                };
            case 7:
                return new TypeReference<VodInfo>(){

                };
            case 8:
                return new TypeReference<LogInfo>(){

                };
            case 9:
                return new TypeReference<ApiResult>(){

                };
            case 10:
                return new TypeReference<LogInfo>(){

                };
            case 11:
                return new TypeReference<LogInfo>(){

                };
            case 12:
                return new TypeReference<List<SuppLecture>>(){

                };
            case 13:
                return new TypeReference<List<SuppLectureDetail>>(){

                };
            case 14:
                return new TypeReference<SuppVodInfo>(){

                };
            case 15:
                return new TypeReference<SuppVodInfo>(){

                };
            case 16:
                return new TypeReference<LogInfo>(){

                };
            case 17:
                return new TypeReference<List<SuppPdsInfo>>(){

                };
            case 18:
                return new TypeReference<LectureData>(){

                };
            case 19:
                return new TypeReference<IntroAppcheck>(){
                };
            case 20:
                return new TypeReference<LoginAppcheck>(){
                };
        }
        return null;
    }

    /**
     * Three URL forms: code 0 is appended to Constants.verUrl, codes 19, 20 and 21 use getPath()
     * alone as a complete URL, and every other code is getBaseUrl() plus getPath(), so code 2
     * becomes the base chosen in the constructor followed by getPath(2).
     */
    private String getUri(int api){ //Api에 의해서 넘어오는 업무코드로 해당하는 url을 가져 옴
        if(api == 0){ //(버전체크API 실행될 때 )
            return Constants.verUrl + getPath(api);
        }else if(api == 19 || api == 20 || api == 21){ // 경로 자체가 전체 url
            return getPath(api);
        }else {
            return getBaseUrl() + getPath(api);
        }
    }

    /**
     * Builds a new map and leaves the input untouched; keys are copied as they are and only values
     * are encoded.
     */
    private Map<String, String> toUTF8(Map<String, String> map){
        Map<String, String> _map = new HashMap<String, String>();
        for(Map.Entry<String, String> entry : map.entrySet()){
            _map.put(entry.getKey(), toUTF8(entry.getValue()));
        }
        return _map;
    }

    /**
     * Form-URL-encodes as UTF-8, so "a b&c" becomes "a+b%26c". A failure, including a null value,
     * which URLEncoder rejects, gives back an empty string rather than an exception.
     */
    private String toUTF8(String value){

        try {
            return URLEncoder.encode(value, "UTF-8");
        }catch(Exception e){
            return "";
        }
    }

    public void close() { //close()가 호출 되면 백그라운드 ThreadPool 종료

        // shutdownNow() interrupts running senders and drops any not yet started. A pool cannot be
        // restarted, so requests after this need a new AdapterManager.
        if (_threadExecutor != null){
            _threadExecutor.shutdownNow();
        }
    }

    public void shutdownConnectionManager() { //커넥션 커넥션매니저 close

        if (_httpHelper != null){
            _httpHelper.shutdownConnectionManager();
        }
    }


}
