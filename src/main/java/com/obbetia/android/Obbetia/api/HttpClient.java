package com.obbetia.android.Obbetia.api;

import android.util.Log;

import com.solnoro.utis.LogUtil;
import com.solnoro.utis.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.android.Obbetia.constants.URLs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * All endpoints share this one static client, so its timeout and any headers or cookies set on it
 * apply to every request made through this class.
 */
public class HttpClient
{
	private static final String TAG = "HttpClient";

	private static AsyncHttpClient client;

	static
	{
		client = new AsyncHttpClient();
		// The value is in milliseconds: 1000000 ms is 1000 seconds, about 16.7 minutes, before a
		// request gives up.
		client.setTimeout(1000000);
	}

	public static void post(String url, AsyncHttpResponseHandler mHandler)
	{
		post(url, null, mHandler);
	}

	/**
	 * url is a path relative to URLs.SERVER_URL, e.g. "userlogin.do" is posted to SERVER_URL
	 * followed by "userlogin.do". Passing null params posts no form fields.
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler mHandler)
	{
		String fullUrl = URLs.SERVER_URL + url;

		// only the URL is logged; request parameters may carry passwords
		LogUtil.d(TAG, fullUrl);
		
		client.post(fullUrl, params, mHandler);
	}

	/**
	 * Unlike post, the get overloads take a complete URL and never prepend URLs.SERVER_URL.
	 */
	public static void get(String urlString, AsyncHttpResponseHandler res)
	{
		client.get(urlString, res);
	}
	public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res)
	{
		client.get(urlString, params,res);
	}
	public static void get(String urlString, JsonHttpResponseHandler res)
	{
		client.get(urlString, res);
	}
	public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res)
	{
		client.get(urlString, params,res);
	}

	public static void get(String uString, BinaryHttpResponseHandler bHandler)
	{
		client.get(uString, bHandler);
	}

	/**
	 * Changes made to the returned client affect every later request in this class.
	 */
	public static AsyncHttpClient getClient()
	{
		return client;
	}

	/**
	 * 登录
	 * 
	 * @param handler
	 * @param czy01
	 * @param czy02
	 * @param imei
	 * @param type
	 * @param version
	 */
	public static void login(CustomResponseHandlerTest handler, String czy01, String czy02, String imei, int type, String version)
	{
		RequestParams params = new RequestParams();
		params.put("czy01", czy01);
		params.put("czy02", czy02);
		params.put("imei", imei);
		params.put("type", String.valueOf(type));
		params.put("version", version);
		post("userlogin.do", params, handler);
	}

	/**
	 * 今日热销
	 * 
	 * @param handler
	 * @param spxx01
	 * @param spxx02
	 * @param fgs01
	 * @param page
	 * @param type
	 * @param bool
	 *            whether the type is sent
	 */
	public static void queryTopSpxxList(AsyncHttpResponseHandler handler, String spxx01, String spxx02, String fgs01, int page, int type, boolean bool)
	{
		RequestParams params = new RequestParams();
		params.put("fgs01", fgs01);
		params.put("page", String.valueOf(page));
		// When bool is set, type gets a leading zero, so type 1 is sent as "01" and 12 as "012".
		if (bool)
			params.put("type", "0" + String.valueOf(type));
		// A non-empty spxx02 switches to the ordinary-list endpoint and sends spxx02 instead.
		// spxx01 is sent only when spxx02 is empty.
		if (StringUtils.isEmpty(spxx02))
		{
			params.put("spxx01", spxx01);
			post("queryTopSpxxList.do", params, handler);
		}
		else
		{
			params.put("spxx02", spxx02);
			post("queryOrdinaryTopSpxxList.do", params, handler);
		}
	}

	/**
	 * 提交开单
	 * 
	 * @param handler
	 * @param md01
	 * @param customerName
	 * @param phone
	 * @param address
	 * @param spxx
	 * @param ryxx01
	 */
	public static void addSalesOrder(AsyncHttpResponseHandler handler, String md01, String customerName, String phone, String address, String spxx, String ryxx01)
	{
		RequestParams params = new RequestParams();
		params.put("md01", md01);
		params.put("customerName", customerName);
		params.put("phone", phone);
		params.put("address", address);
		params.put("spxx", spxx);
		params.put("ryxx01", ryxx01);
		post("addSaleOrder.do", params, handler);
	}

	/**
	 * 销售开单列表
	 * 
	 * @param handler
	 * @param md01
	 * @param startDate
	 * @param endDate
	 * @param type
	 * @param page
	 */
	public static void querySalesList(AsyncHttpResponseHandler handler, String md01, String startDate, String endDate, int type, int page)
	{
		RequestParams params = new RequestParams();
		params.put("md01", md01);
		params.put("startDate", startDate);
		params.put("endDate", endDate);

		// A zero or negative type leaves the filter out of the request entirely.
		if (type > 0)
		{
			params.put("type", String.valueOf(type));
		}

		params.put("page", String.valueOf(page));
		post("querySalesList.do", params, handler);
	}
	
	
	/**
	 * 查询往来单位客户名称
	 * 
	 * @param hanlder
	 * @param searchKety
	 * @param pageIndex
	 * @param type
	 * @param userBM
	 */
	public static void queryContomNameList(AsyncHttpResponseHandler hanlder, String searchKety, int pageIndex, String type, final String userBM)
	{
		// Only name, page and bm01 reach the server. The page number is sent as text.
		RequestParams params = new RequestParams();
		params.put("name", searchKety);
		params.put("page", pageIndex + "");
		params.put("bm01", userBM);
		post("queryCustomersList.do", params, hanlder);
	}

	/**
	 * 我的审批列表下拉
	 * 
	 * @param hanlder
	 * @param czy01
	 * @param page
	 */
	public static void queryApprovalInfo(AsyncHttpResponseHandler hanlder, String czy01, int page)
	{
		RequestParams params = new RequestParams();
		// This endpoint takes the page under "curPage", not "page".
		params.put("curPage", String.valueOf(page));
		params.put("czy01", czy01);
		post("queryApprovalInfo.do", params, hanlder);
	}

	/**
	 * 获取审批模板类型列表
	 * 
	 * @param hanlder
	 * @param czy01
	 */
	public static void queryApprovalModelTypeList(AsyncHttpResponseHandler hanlder, String czy01)
	{
		RequestParams params = new RequestParams();
		params.put("czy01", czy01);
		post("queryApprovalModelTypeList.do", params, hanlder);
	}

	public static void queryApprovalModelTypeDeailList(AsyncHttpResponseHandler hanlder, String czy01, String lxdm)
	{
		RequestParams params = new RequestParams();
		params.put("czy01", czy01);
		params.put("lxdm", lxdm);
		post("queryApprovalModelTypeDeailList.do", params, hanlder);
	}

	/**
	 * 
	 * @param hanlder
	 * @param czy01
	 * @param xmbh
	 * @param gzlbh
	 * @param bmdz01
	 * @param xxbt
	 * @param xxnr
	 * @param filesPath
	 */
	public static void addCreateReceipt(CustomResponseHandlerTest hanlder, String czy01, String xmbh,
			String gzlbh, String bmdz01, String xxbt, String xxnr, String filesPath)
	{
		RequestParams params = new RequestParams();
		params.put("czy01", czy01);
		params.put("xmbh", xmbh);
		params.put("gzlbh", gzlbh);
		params.put("bmdz01", bmdz01);
		params.put("xxbt", xxbt);
		params.put("xxnr", xxnr);
		params.put("filesPath", filesPath);
		// Logs the whole parameter list in query-string form under the tag "zd". The request
		// itself still goes out as a POST form body.
		Log.d("zd", URLs.SERVER_URL + "addCreateReceipt.do" + "?" + params.toString());
		post("addCreateReceipt.do", params, hanlder);
	}

	/**
	 * 
	 * @param hanlder
	 * @param czy01
	 * @param page
	 * @param dockey
	 *            关键字
	 * @param status
	 *            状态
	 */
	public static void queryMyApprovalList(AsyncHttpResponseHandler hanlder, String czy01, int page, String dockey, int status)
	{
		RequestParams params = new RequestParams();
		params.put("czy01", czy01);
		params.put("curPage", String.valueOf(page));
		params.put("dockey", dockey);
		params.put("status", String.valueOf(status));
		post("queryMyApprovalList.do", params, hanlder);
	}

	/**
	 * 查询业务员权限
	 * 
	 * @param hanlder
	 * @param wldw01
	 *            客户
	 * @param userBM
	 */
	public static void queryContomerAddress(AsyncHttpResponseHandler hanlder, String wldw01, final String userBM)
	{
		RequestParams params = new RequestParams();
		// The customer code is sent under the key "customerId".
		params.put("customerId", wldw01);
		params.put("bm01", userBM);
		post("qureyCustomersByAddress.do", params, hanlder);
	}
	

	public static void queryCustomersByMdList(AsyncHttpResponseHandler hanlder, String searchKety, String cusId, int mPageIndex , String operateQXI03, String operateQXI04, String czy04,String gsxx01)
	{
		RequestParams params = new RequestParams();
		params.put("name", searchKety);
		params.put("customerId", cusId);
		params.put("page", String.valueOf(mPageIndex));
		params.put("operateQXI03", operateQXI03);
		params.put("operateQXI04", operateQXI04);
		params.put("czy04", czy04);
		params.put("gsxx01", gsxx01);
		post("queryCustomersByMdList.do", params, hanlder);

	}
	/**
	 * 查询业务权限门店
	 * @param hanlder
	 * @param wldw01
	 * @param md01
	 */
	public static void queryMdByAddress(AsyncHttpResponseHandler hanlder,String wldw01, String md01) {
		RequestParams params = new RequestParams();
		params.put("customerId", wldw01);
		params.put("md01", md01);
		post("queryMdByAddress.do", params, hanlder);
	}
	
	public static void queryCkList(AsyncHttpResponseHandler hanlder, String name, String cusId, int page, String operateQXI03, String operateQXI04, String czy04,String gsxx01)
	{
		RequestParams params = new RequestParams();
		try
		{
			// name must not be null. getBytes uses the platform default charset and the bytes are
			// read back as UTF-8. On Android the default is UTF-8, so the text comes back
			// unchanged.
			params.put("name",new String(name.getBytes(), "utf-8"));
			params.put("customerId", cusId);
			params.put("page", page + "");
			params.put("operateQXI03", operateQXI03);
			params.put("operateQXI04", operateQXI04);
			params.put("czy04", czy04);
			params.put("gsxx01", gsxx01);
			post("queryCkList.do", params, hanlder);
		}
		catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}

	/**
	 * 公告栏列表
	 * 
	 * @param hanlder
	 * @param czy01
	 * @param curPage
	 */
	public static void queryAnnouncementList(AsyncHttpResponseHandler hanlder, String czy01, int curPage)
	{
		RequestParams params = new RequestParams();
		params.put("czy01", czy01);
		params.put("curPage", String.valueOf(curPage));
		post("queryAnnouncementList.do", params, hanlder);
	}

	/**
	 * 查看公告详情
	 * 
	 * @param hanlder
	 * @param xxbh
	 * @param czy01
	 */
	public static void queryAnnouncementDetail(AsyncHttpResponseHandler hanlder, String xxbh, String czy01)
	{
		RequestParams params = new RequestParams();
		params.put("xxbh", xxbh);
		params.put("czy01", czy01);
		post("queryAnnouncementDetail.do", params, hanlder);
	}

	/**
	 * 查看在订单列表
	 * 
	 * @param hanlder
	 * @param spxx01s
	 * @param skbm
	 *            仓库
	 * @param bscbm
	 * @param spfl
	 * @param khbm
	 * @param mdbh
	 *            门店
	 * @param djtype
	 * @param ryxx01
	 */
	public static void querySynXszldSpKyxy(AsyncHttpResponseHandler hanlder, String spxx01s, String skbm, String bscbm, String spfl, String khbm, String mdbh, int djtype, String ryxx01)
	{
		RequestParams params = new RequestParams();
		// Keys differ from parameter names: spxx01s goes as "spxx" and skbm as "ckbm". Because of
		// spfl + "", a null spfl is sent as the text "null" rather than being dropped.
		params.put("spxx", spxx01s);
		params.put("ckbm", skbm);
		params.put("bscbm", bscbm);
		params.put("spfl", spfl + "");
		params.put("khbm", khbm);
		params.put("mdbh", mdbh);
		params.put("djtype", djtype + "");
		params.put("ryxx01", ryxx01);
		post("querySynXszldSpKyxy.do", params, hanlder);
	}

	/**
	 * 查询调拨库存
	 * 
	 * @param hanlder
	 * @param spxx01s
	 * @param skbm
	 * @param bscbm
	 * @param spfl
	 * @param khbm
	 * @param mdbh
	 * @param djtype
	 * @param ryxx01
	 */
	public static void queryChangCkSpList(AsyncHttpResponseHandler hanlder, String spxx01s, String skbm, String bscbm,
			String spfl, String khbm, String mdbh, int djtype, String ryxx01)
	{
		// Same request shape as querySynXszldSpKyxy, posted to the transfer-stock endpoint.
		RequestParams params = new RequestParams();
		params.put("spxx", spxx01s);
		params.put("ckbm", skbm);
		params.put("bscbm", bscbm);
		params.put("spfl", spfl + "");
		params.put("khbm", khbm);
		params.put("mdbh", mdbh);
		params.put("djtype", djtype + "");
		params.put("ryxx01", ryxx01);
		post("queryChangCkSpList.do", params, hanlder);
	}

	/**
	 * 提交单据信息
	 * 
	 * @param hanlder
	 * @param params
	 */
	public static void submitBillData(AsyncHttpResponseHandler hanlder, HashMap<String, String> params)
	{
		// The map's keys become form field names exactly as given, so the caller owns their
		// spelling.
		RequestParams localparams = new RequestParams(params);
		post("addSynXszldDj.do", localparams, hanlder);
	}

	/**
	 * 头像
	 * 
	 * @param hanlder
	 * @param data
	 * @param ryxx01
	 * @param type
	 */
	public static void uploadUserImage(AsyncHttpResponseHandler hanlder, String data, String ryxx01, String type)
	{
		RequestParams params = new RequestParams();
		params.put("data", data);
		params.put("ryxx01", ryxx01);
		params.put("type", type);
		post("uploadUserImage.do", params, hanlder);
	}

	/**
	 * 处理公告
	 * 
	 * @param hanlder
	 * @param xxbh
	 * @param fjlj
	 * @param czy01
	 */
	public static void uploadAnnouncement(CustomResponseHandler hanlder, String xxbh, String fjlj,
			String czy01)
	{
		RequestParams params = new RequestParams();

		params.put("xxbh", xxbh);
		params.put("fjlj", fjlj);
		params.put("czy01", czy01);

		post("uploadAnnouncement.do", params, hanlder);
	}

	/**
	 * 查询客户分类客户列表(渠道费)
	 * 
	 * @param hanlder
	 * @param djtype
	 * @param bscbm
	 * @param ryxx01
	 * @param page
	 * @param match
	 */
	public static void queryKhFlKhList(CustomResponseHandlerTest hanlder, int djtype, String bscbm, String ryxx01,
			int page, String match)
	{
		RequestParams params = new RequestParams();
		// djtype gets a leading zero here, e.g. 3 becomes "03". queryKhFlApplyBalance sends it
		// without the zero.
		params.put("djtype", "0" + String.valueOf(djtype));
		params.put("bscbm", bscbm);
		params.put("ryxx01", ryxx01);
		params.put("match", match);
		params.put("page", String.valueOf(page));
		post("queryKhFlKhList.do", params, hanlder);
	}

	public static void queryBmByFgs(CustomResponseHandlerTest hanlder, String bm01)
	{
		RequestParams params = new RequestParams();
		params.put("bm01", bm01);
		post("queryBmByFgs01.do", params, hanlder);
	}

	/**
	 * 查询申请金额
	 * 
	 * @param hanlder
	 * @param djtype
	 * @param bscbm
	 * @param ryxx01
	 * @param khbm
	 * @param spfl
	 */
	public static void queryKhFlApplyBalance(CustomResponseHandlerTest hanlder, int djtype, String bscbm, String ryxx01,
			String khbm, String spfl)
	{
		RequestParams params = new RequestParams();
		// Sent without the leading zero used in queryKhFlKhList.
		params.put("djtype", String.valueOf(djtype));
		params.put("bscbm", bscbm);
		params.put("ryxx01", ryxx01);
		params.put("khbm", khbm);
		params.put("spfl", spfl);
		post("queryKhFlApplyBalance.do", params, hanlder);
	}

	/**
	 * 提交申请
	 * 
	 * @param hanlder
	 * @param czy01
	 * @param xxbt
	 * @param xxnr
	 * @param bmdm
	 *            not sent; BMDZ99 is sent as bmdm
	 * @param bmmc
	 * @param splx
	 *            商品类别
	 * @param khbh
	 *            客户编号
	 * @param khmc
	 *            客户名称
	 * @param sqfyje
	 *            申请金额
	 * @param kyed
	 *            可用额度
	 * @param filesPath
	 * @param BMDZ99
	 * @param key
	 */
	public static void addKhFlApply(CustomResponseHandlerTest hanlder, String czy01, String xxbt, String xxnr,
			String bmdm, String bmmc, String splx, String khbh, String khmc,
			String sqfyje, String kyed, String filesPath, String BMDZ99, String key)
	{
		RequestParams params = new RequestParams();
		params.put("czy01", czy01);
		params.put("xxbt", xxbt);
		params.put("xxnr", xxnr);
		// The "bmdm" field takes BMDZ99, not the bmdm argument. djtype is fixed at "0", and key is
		// sent as "match".
		params.put("bmdm", BMDZ99);
		params.put("bmmc", bmmc);
		params.put("splx", splx);
		params.put("khbh", khbh);
		params.put("khmc", khmc);
		params.put("sqfyje", sqfyje);
		params.put("kyed", kyed);
		params.put("filesPath", filesPath);
		params.put("djtype", 0 + "");
		params.put("match", key);
		post("addKhFlApply.do", params, hanlder);
	}

	/**
	 * 查询分公司列表
	 * 
	 * @param handler
	 */
	public static void queryBranchList(AsyncHttpResponseHandler handler)
	{
		// Posts with no parameters at all.
		post("queryBranchList.do", null, handler);
	}

	/**
	 * 查询分公司列表排序
	 * 
	 * @param hanlder
	 * @param date
	 */
	public static void queryBranchTopList(AsyncHttpResponseHandler hanlder,
			String date)
	{
		RequestParams params = new RequestParams();
		params.put("date", date);
		post("queryBranchTopList.do", params, hanlder);
	}

	/**
	 * 查询办事处排序
	 * 
	 * @param hanlder
	 * @param date
	 * @param fgs01
	 * @param bsc01
	 */
	public static void queryOfficeTopList(AsyncHttpResponseHandler hanlder,String date, String fgs01, String bsc01)
	{
		RequestParams params = new RequestParams();
		// Blank values are left out. If all three are blank, an empty form is posted.
		if (!StringUtils.isBlank(date)) {
			params.put("date", date);
		}
		if (!StringUtils.isBlank(fgs01)) {
			params.put("fgs01", fgs01);
		}
		if (!StringUtils.isBlank(bsc01)) {
			params.put("bsc01", bsc01);
		}
		post("queryOfficeTopList.do", params, hanlder);
	}

	/**
	 * 查询分公司下办事处
	 * 
	 * @param hanlder
	 * @param fgs01
	 *            (分公司编码)
	 */
	public static void queryOfficeList(AsyncHttpResponseHandler hanlder,
			String fgs01)
	{
		RequestParams params = new RequestParams();
		params.put("fgs01", fgs01);
		post("queryOfficeList.do", params, hanlder);
	}

	/**
	 * 查询子公司
	 * 
	 * @param hanlder
	 * @param fgs01
	 * @param date
	 */
	public static void queryBranchByBM(AsyncHttpResponseHandler hanlder,
			String fgs01, String date)
	{
		RequestParams params = new RequestParams();
		params.put("fgs01", fgs01);
		// date is always sent here, even when blank, unlike in queryOfficeByBM.
		params.put("date", date);
		post("queryBranchByBM01.do", params, hanlder);
	}

	/**
	 * 查询子公司的办事处
	 * 
	 * @param hanlder
	 * @param bm01
	 * @param date
	 */
	public static void queryOfficeByBM(AsyncHttpResponseHandler hanlder,String bm01, String date)
	{
		RequestParams params = new RequestParams();
		params.put("bm01", bm01);
		if (!StringUtils.isBlank(date))
		{
			params.put("date", date);
		}
		post("queryOfficeByBM01.do", params, hanlder);
	}


	/**
	 * 库存查询
	 * 
	 * @param hanlder
	 * @param cxbh
	 * @param czy01
	 * @param pxfs
	 */
	public static void queryStockList(AsyncHttpResponseHandler hanlder, String cxbh, String czy01,
			String pxfs)
	{
		RequestParams params = new RequestParams();
		params.put("cxbh", cxbh);
		params.put("czy01", czy01);
		params.put("pxfs", pxfs);
		post("queryStockList.do", params, hanlder);
	}

	/**
	 * 查询库存详情
	 * 
	 * @param hanlder
	 * @param spxh
	 *            商品型号
	 * @param czy01
	 * @param cxlb
	 *            查询类别
	 * @param bm09
	 */
	public static void queryStockDetail(AsyncHttpResponseHandler hanlder, String spxh, String czy01,
			String cxlb, String bm09)
	{
		RequestParams params = new RequestParams();
		params.put("spxh", spxh);
		params.put("czy01", czy01);
		params.put("cxlb", cxlb);
		params.put("bm09", bm09);
		post("queryStockDetail.do", params, hanlder);
	}

	/**
	 * 查询销售进度
	 * 
	 * @param hanlder
	 * @param czy01
	 * @param spfl
	 * @param cxlx
	 * @param type
	 * @param year
	 * @param month
	 */
	public static void querySalescheduleList(AsyncHttpResponseHandler hanlder, String czy01, String spfl,
			int cxlx, String type, String year, String month)
	{
		RequestParams params = new RequestParams();
		params.put("czy01", czy01);
		// spfl is already a String. String.valueOf turns a null spfl into the text "null".
		params.put("spfl", String.valueOf(spfl));
		params.put("cxlx", String.valueOf(cxlx));
		params.put("type", type);
		params.put("year", year);
		params.put("month", month);
		post("querySalescheduleList.do", params, hanlder);
	}

	/**
	 * 事业部库存查询
	 * 
	 * @param hanlder
	 * @param type
	 * @param datetype
	 * @param bmids
	 * @param cxlb
	 * @param startTime
	 */
	public static void queryQrySybWx(AsyncHttpResponseHandler hanlder, String type, String datetype,
			String bmids, String cxlb, String startTime)
	{
		RequestParams params = new RequestParams();

		// datetype is sent under the key "dateType".
		params.put("type", type);
		params.put("dateType", datetype);
		params.put("bmids", bmids);
		// cxlb is sent as "cylb" with a leading zero, e.g. "1" becomes "01". endTime repeats
		// startTime, so both ends of the range carry the same value.
		params.put("cylb", "0" + cxlb);
		params.put("startTime", startTime);
		params.put("endTime", startTime);
		post("queryQrySybWx.do", params, hanlder);
	}

	/**
	 * 总公司库存查询
	 * 
	 * @param hanlder
	 * @param type
	 *            sent as dateType
	 * @param cxlb
	 * @param startTime
	 */
	public static void queryQryQgsybWx(AsyncHttpResponseHandler hanlder, String type, String cxlb,
			String startTime)
	{
		RequestParams params = new RequestParams();
		// type is sent as "dateType" and cxlb as "cylb" with a leading zero, as in queryQrySybWx.
		// Start and end times are equal here too.
		params.put("dateType", type);
		params.put("cylb", "0" + cxlb);
		params.put("startTime", startTime);
		params.put("endTime", startTime);
		post("queryQryQgsybWx.do", params, hanlder);
	}

	/**
	 * 上传ftp
	 * 
	 * @param hanlder
	 * @param data
	 * @param name
	 */
	public static void uploadFtpImage(AsyncHttpResponseHandler hanlder, String data, String name)
	{
		RequestParams params = new RequestParams();

		params.put("data", data);
		params.put("name", name);
		post("uploadFtpImage.do", params, hanlder);
	}

	/**
	 * 销售进度查询
	 * 
	 * @param hanlder
	 */
	public static void querySalescheduleTypeList(AsyncHttpResponseHandler hanlder)
	{
		post("querySalescheduleTypeList.do", null, hanlder);
	}

	public static void queryDistributionDqxxList(CustomResponseHandler hanlder, String dqxx01)
	{
		RequestParams params = new RequestParams();
		params.put("dqxx01", dqxx01);
		post("queryDistributionDqxxList.do", params, hanlder);
	}

	/**
	 * Same name as the parameterised list query above, but this one posts to a different endpoint
	 * with no parameters.
	 */
	public static void queryTopSpxxList(CustomResponseHandler hanlder)
	{
		post("queryTopSpxxListApp.do", hanlder);
	}

	/**
	 * 再次请求验证码
	 * 
	 * @param handler
	 * @param czy01
	 * @param lxdh
	 * @param yzm
	 */
	public static void sendCode(AsyncHttpResponseHandler handler, String czy01, String lxdh, String yzm)
	{
		RequestParams params = new RequestParams();
		params.put("czy01", czy01);
		params.put("lxdh", lxdh);
		// yzm is sent under the key "yam".
		params.put("yam", yzm);
		post("sendCode.do", params, handler);
	}

	/**
	 * These pass-through methods post caller-built params unchanged. All field names come from the
	 * caller.
	 */
	public static void QueryTJD(AsyncHttpResponseHandler handler,RequestParams params){
		post("querySpecialOfferList.do", params, handler);
	}
	
	public static void UpdatePhoneNumber(AsyncHttpResponseHandler handler,RequestParams params){
		post("updateUserPhone.do", params, handler);
	}
	
	public static void UpdatePassword(AsyncHttpResponseHandler handler,RequestParams params){
		post("appUpdatePassword.do", params, handler);
	}
	
	public static void findPassword(AsyncHttpResponseHandler handler,RequestParams params){
		post("appFindPassword.do", params, handler);
	}
	public static void QueryGoodPrice(AsyncHttpResponseHandler handler,RequestParams params){
		post("queryProductPriceList.do", params, handler);
	}
	
	public static void checkGoodPrice(AsyncHttpResponseHandler handler,RequestParams params){
		post("judgeProductPrice.do", params, handler);
	}
	public static void queryPhone(AsyncHttpResponseHandler handler,RequestParams params){
		post("appQueryPhone.do", params, handler);
	}
	/**
	 * Map keys become form fields exactly as given.
	 */
	public static void submitTjdBillData(AsyncHttpResponseHandler hanlder, HashMap<String, String> params){
		RequestParams localparams = new RequestParams(params);
		post("addSpecialOffer.do", localparams, hanlder);
	}
	public static void returnApproval(AsyncHttpResponseHandler hanlder, HashMap<String, String> params){
		RequestParams localparams = new RequestParams(params);
		post("returnApproval.do", localparams, hanlder);
	}
	public static void queryReceiptBmList(AsyncHttpResponseHandler hanlder, RequestParams params){
		post("queryReceiptBmList.do", params, hanlder);
	}
}
