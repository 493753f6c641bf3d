/*
 * Turns a RequestConfig into a background HTTP call. execute looks up the endpoint URL and the
 * Jackson response type for the config's numeric code, stores both on the config, and hands it
 * with the client and mapper to a RequestTask on a thread pool. The base URL is chosen at
 * construction from AppConfig.serverType. Code 0 uses a separate platform URL, and codes 19 to 21
 * use the path alone. cancel works through the HTTP client and shutdown through the pool.
 */
package com.renvevex.ssamplusapp.adapter;

import app.model.ApiResult;
import app.model.ChapterPds;
import app.model.ContentInfo;
import app.model.BasketItem;
import app.model.ErrorResult;
import app.model.LectureAbility;
import app.model.LectureProgress;
import app.model.LectureItem2;
import app.model.LoginResult;
import app.model.PdsFile;
import app.model.PdsItem;
import app.model.RootCheckResult;
import app.model.RootStatus;
import model.ScheduleItem;
import app.model.UserTime;
import app.model.VersionInfo;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppConfig2;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * API 요청 관리 클래스.
 */


public class RequestManager extends BaseRequestManager {

    /**
     * Obtained from HttpHelper.getInstance() and passed into every RequestTask. cancel releases
     * it.
     */
    HttpHelper httpClient;
    ObjectMapper jsonMapper;
    /**
     * A cached pool starts a new thread when none is idle, so concurrent requests are not queued
     * behind each other.
     */
    ExecutorService executor;

    /**
     * 기본 생성자
     */
    public RequestManager() {
    	httpClient = HttpHelper.getInstance();
    	jsonMapper = new ObjectMapper();
    	executor = Executors.newCachedThreadPool();

        // A serverType of 0 selects primaryApiUrl. Any other value selects mobileApiUrl.
        if (AppConfig.serverType == 0) {
            this.setBaseUrl(AppConfig2.primaryApiUrl);
        } else {
            this.setBaseUrl(AppConfig2.mobileApiUrl);
        }

    }

    /**
     * 생성자
     * @param mode 사용하지 않는 값
     */
    public RequestManager(int mode) {
    	httpClient = HttpHelper.getInstance();
    	jsonMapper = new ObjectMapper();
    	executor = Executors.newCachedThreadPool();

        if (AppConfig.serverType == 0) {
            this.setBaseUrl(AppConfig2.primaryApiUrl);
        } else {
            this.setBaseUrl(AppConfig2.mobileApiUrl);
        }
    }

    /**
     * Gets the class type for the given code.
     */
    private TypeReference<?> responseType( int code ) {

        // Returns the Jackson target for each request code, for example 2 gives List<BasketItem>
        // and 19 gives RootCheckResult. Several codes share a type, such as 6 and 7 both giving
        // LectureProgress.
        switch ( code ) {

            case 0:
                return new TypeReference<VersionInfo>() {};

            case 1:
                return new TypeReference<LoginResult>() {};

            case 2:
                return new TypeReference<List<BasketItem>>() {};

            case 3:
                return new TypeReference<List<ContentInfo>>() {};

            case 4:
                return new TypeReference<List<ChapterPds>>() {};

            case 5:
                return new TypeReference<List<PdsItem>>() {};

            case 6:
                return new TypeReference<LectureProgress>() {};

            case 7:
                return new TypeReference<LectureProgress>() {};

            case 8:
                return new TypeReference<ErrorResult>() {};

            case 9:
                return new TypeReference<ApiResult>() {};

            case 10:
                return new TypeReference<ErrorResult>() {};

            case 11:
                return new TypeReference<ErrorResult>() {};

            case 12:
                return new TypeReference<List<LectureItem2>>() {};

            case 13:
                return new TypeReference<List<ScheduleItem>>() {};

            case 14:
                return new TypeReference<LectureAbility>() {};

            case 15:
                return new TypeReference<LectureAbility>() {};

            case 16:
                return new TypeReference<ErrorResult>() {};

            case 17:
                return new TypeReference<List<PdsFile>>() {};

            case 18:
                return new TypeReference<UserTime>() {};

            case 19:
                return new TypeReference<RootCheckResult>() {};

            case 20:
                return new TypeReference<RootStatus>() {};

            // Codes without a case, including 21, get null as their type reference.
            default:
                return null;
        }
    }

    /**
     * 요청 URL 구성
     * @param code 요청 코드
     * @return 완성된 URL
     */
    private String buildUrl( int code ) {

        // 기준 정보의 경우는 다른 base url을 사용한다.
        if ( code == 0 ) {
            // Worked example: code 0 gives platformApiUrl + getPath(0), and code 5 gives
            // getBaseUrl() + getPath(5).
            return AppConfig2.platformApiUrl + getPath( code );
        } else if ( code != 19
                 && code != 20
                 && code != 21 ) {
        	return getBaseUrl() + getPath( code );
        } else {
            // 루팅 점검 요청은 base url 없이 경로만 사용한다.
            return getPath( code );
        }
    }

    /**
     * URL 인코딩
     * @param value 인코딩할 문자열
     * @return 인코딩된 문자열
     */
    private String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch(Exception ex) {
            // URLEncoder.encode throws NullPointerException for a null value, so a null parameter
            // becomes an empty string here.
            return "";
        }
    }

    /**
     * 파라미터 URL 인코딩
     * @param params 원본 파라미터
     * @return 인코딩된 파라미터
     */
    private Map<String, String> encodeParams( Map<String, String> params ) {

    	// 쿼리스트링 값은 한글 등 이 들어가면 스트링 인코딩을 필요하다.
    	Map<String, String> map = new HashMap<String, String>();

    	// Keys are copied unchanged and only values are encoded. For example, "a b" becomes "a+b",
    	// and Hangul becomes %XX escapes of its UTF-8 bytes.
    	for ( Map.Entry<String, String> entry : params.entrySet() ){
    		map.put( entry.getKey(), this.urlEncode( entry.getValue() ) );
    	}

    	return map;
    }

    public void shutdown() {

    	ExecutorService service = this.executor;
    	if ( service != null ) {
    		// shutdownNow interrupts running tasks. After it, executor.execute throws
    		// RejectedExecutionException, which execute catches and prints, so later requests are
    		// dropped without a callback.
    		service.shutdownNow();
    	}
    }

    /**
     * 요청 실행
     * @param config 요청 설정
     */
    public void execute( RequestConfig config ) {
    	try {
    		// 디버그 용
    		new StringBuilder().append("\uc539111 :").append( responseType( config.getCode() ) );
    		new StringBuilder().append("\uc539222: ").append( config.getCode() );

	    	// URL 설정
	    	config.setTag( this.buildUrl( config.getCode() ) );

	    	// 응답 JSON 타입
	    	config.setTypeRef( this.responseType( config.getCode() ) );

    		// The URL and the type are stored on config before submission, because the task
    		// receives only the client, the mapper and the config.
    		executor.execute( new RequestTask( httpClient, jsonMapper, config ) );
    	} catch (Exception e) {
    		// Any failure here is only printed, so the caller's callback is never invoked for this
    		// request.
    		e.printStackTrace();
    	}
    }

    public void cancel() {

    	// Reads the field once into a local so the null check and the release call see the same
    	// reference.
    	HttpHelper httpClient = this.httpClient;
    	if ( httpClient != null ) {
    		// 전송 중이면 전송을 중지한다.
    		httpClient.release();
    	}
    }

}
