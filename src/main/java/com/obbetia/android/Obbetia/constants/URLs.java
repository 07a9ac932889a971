/*
 * Holds the server base addresses and the server endpoint names as static strings. URL1 and URL2
 * are full base addresses built through host() while the class initializes, so the obbetia.host
 * system property is read once for them, and setting it afterwards leaves them unchanged.
 * SERVER_URL starts as URL2. Each endpoint constant is only a relative name ending in ".do", with
 * no scheme or host. It forms a complete address only once joined to a base such as SERVER_URL.
 */
package com.obbetia.android.Obbetia.constants;

public class URLs {

    /**
     * Passed through host() like URL2, so at run time it may not hold the literal address shown
     * here if the property is set. SERVER_URL does not point at it by default.
     */
    public static final String URL1 = host("http://172.20.99.191:8780/obbetia_test/");

    /**
     * Only the host differs from URL1. Port 8780 and the "obbetia_test/" context path are the
     * same in both.
     */
    public static final String URL2 = host("http://m.service.example:8780/obbetia_test/");

    /**
     * Unlike the other fields this is not final, so any code may switch the active base at run
     * time, e.g. by assigning URL1. It keeps whatever host() produced for URL2 at class
     * initialization and is not re-derived when the property changes later.
     */
    public static String SERVER_URL = URL2;

    /**
     * Every address the code names goes through here: with the system property "obbetia.host"
     * (e.g. -Dobbetia.host=127.0.0.1:8080) its host:port part is replaced; without it the URL stays.
     */
    public static String host(String url) {
        // Read on every call; it is null when the property is unset, and then the URL is returned
        // untouched.
        String h = System.getProperty("obbetia.host");
        return h == null ? url : url.replaceFirst("//[^/]+", "//" + h);
    }


    // 校验登录
    public static final String URL_USERLOGIN = "userlogin.do";
    // 硬件限制
    public static final String URL_CHECKLINK = "checkLink.do";
    // 获取业务员经营商品
    public static final String QUERYSALESLIST = "querySalesList.do";

    // 获取跳点价
    public static final String QueryGoodPrice = "queryProductPriceList.do";
    // 获取特价单
    public static final String QueryTjdList = "querySpecialOfferList.do";
    // 提交特价单
    public static final String submitTjdList = "addSpecialOffer.do";
    // 特价单，跳点订单仓库列表
    public static final String QUERYCKLIST = "queryCkList.do";
    // 变更仓库商品列表
    public static final String QUERYCHANGECKSPLIST = "queryChangCkSpList.do";
    // 获取潜在客户名称，清单
    public static final String QUERYCUSTOMNAMELIST = "queryCustomersList.do";
    // 根据门店名称提取最近客户
    public static final String QUERYCUSTOMERSBYMDLIST = "queryCustomersByMdList.do";
    // 根据地址查询客户名称
    public static final String QUERYCUSTOMERADDRESS = "qureyCustomersByAddress.do";
    // 根据地址查询门店名称清单
    public static final String QUERYSTOREADDRESS = "queryMdByAddress.do";
    // 根据销售类型分类查询交货点数据
    public static final String queryBranchList = "queryBranchList.do";
    // 查询左边顶级集合部数据
    public static final String queryBranchTopList = "queryBranchTopList.do";
    // 根据部门查询办事处数据
    public static final String queryOfficeList = "queryOfficeList.do";
    // 查询办事处顶级数据
    public static final String queryOfficeTopList = "queryOfficeTopList.do";
    // 根据SYB分配省区城市列表
    public static final String queryDistributionDqxxList = "queryDistributionDqxxList.do";
    // 添加销售跳点订单
    public static final String ADD_SALES_ORDER = "addSaleOrder.do";
    // 添加申请
    public static final String ADD_APPROVAL = "addApproval.do";
    // 添加申请初始信息
    public static final String ADD_APPROVAL_INIT = "addApprovalInit.do";
    // 上传头像
    public static final String UPLOAD_USER_IMAGE = "uploadUserImage.do";
    // 上传文件到FTP
    public static final String uploadFtpImage = "uploadFtpImage.do";
    // 查询我审批的审批清单
    public static final String QUERY_MYAPPROVAL_LIST = "queryMyApprovalList.do";
    // 退回审批
    public static final String returnApproval = "returnApproval.do";
    // 查询审批信息查看
    public static final String QUERY_APPROVAL_INFO = "queryApprovalInfo.do";
    // 查询审批流程分配人
    public static final String QUERY_BM_ANDUSER = "queryBmAndUser.do";
    // 查询分店选单
    public static final String queryBranchByBM01 = "queryBranchByBM01.do";
    // 查询办事处选单
    public static final String queryOfficeByBM01 = "queryOfficeByBM01.do";
    // 查询公告信息集合
    public static final String QUERY_ANNOUNCEMENT_LIST = "queryAnnouncementList.do";
    // 查询单个公告信息
    public static final String QUERY_ANNOUNCEMENT_DETAIL = "queryAnnouncementDetail.do";
    // 上传公告消息
    public static final String UPLOAD_ANNOUNCEMENT = "uploadAnnouncement.do";
    // 公告查询执行人名单
    public static final String QUERY_EXECUTOR_USER = "queryExecutorUser.do";


    // 发送验证码
    public static final String sendCode = "sendCode.do";

    // 查询电话
    public static final String queryPhone = "appQueryPhone.do";

    // 查找密码
    public static final String findPassword = "appFindPassword.do";

    // 修改密码
    public static final String updatePassword = "appUpdatePassword.do";

    // 修改手机号码
    public static final String modfiyPhoneNUmber = "updateUserPhone.do";


    // 查询业务员所属商品
    public static final String judgeProductPrice = "judgeProductPrice.do";

    // 查询事业群所属商品
    public static final String queryBmByFgs01 = "queryBmByFgs01.do";
    // 供应商信息模糊查询
    public static final String queryTopSpxxListApp = "queryTopSpxxListApp.do";
    // 数同网库存查询
    public static final String queryStockList = "queryStockList.do";
    // 数同网库存查询明细
    public static final String queryStockDetail = "queryStockDetail.do";
    // 查询产品分类树
    public static final String QUERY_TOPSPXXLIST = "queryTopSpxxList.do";
    // 常规供应商查询商品分类树
    public static final String QUERY_ORDINARY_TOPSPXXLIST = "queryOrdinaryTopSpxxList.do";
    // 产品分类明细查询
    public static final String queryQrySybWx = "queryQrySybWx.do";
    // 常规产品分类明细
    public static final String queryQryQgsybWx = "queryQryQgsybWx.do";
    // 数同网生成备货单
    public static final String addCreateReceipt = "addCreateReceipt.do";
    // 订单收货人选单
    public static final String QueryUserBM = "queryReceiptBmList.do";

    // 获取客户余额
    public static final String queryKhFlApplyBalance = "queryKhFlApplyBalance.do";
    // 客户查询
    public static final String queryKhFlKhList = "queryKhFlKhList.do";
    // 保存客户返利申请单信息
    public static final String addKhFlApply = "addKhFlApply.do";
    // 获取审批模板类型
    public static final String queryApprovalModelTypeList = "queryApprovalModelTypeList.do";
    // 获取可使用模板明细
    public static final String queryApprovalModelTypeDeailList = "queryApprovalModelTypeDeailList.do";
    // 订单销售计划集合查询
    public static final String querySalescheduleList = "querySalescheduleList.do";
    // 订单销售计划分类查询
    public static final String querySalescheduleTypeList = "querySalescheduleTypeList.do";
    // 查询跟单信息
    public static final String QUERYSYNXSZLDSPKYXY = "querySynXszldSpKyxy.do";
    // 跟单保存
    public static final String ADDSYNXSZLDDJ = "addSynXszldDj.do";

}
