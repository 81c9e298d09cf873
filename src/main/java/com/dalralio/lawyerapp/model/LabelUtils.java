/*
 * Turns numeric codes into fixed Chinese display labels through static switch lookups, with no
 * state kept between calls. Most lookups fall back to "---" for an unknown code, while the three
 * order and pay status methods fall back to "未知状态" (unknown state). getRiskTagNames converts a
 * comma-separated code list into a comma-joined label list.
 */
package com.dalralio.lawyerapp.model;

import com.dalralio.lawyerapp.utils.StringUtils;

/**
 * 标签工具
 */
public class LabelUtils {

    /**
     * 1 gives yes (是) and 2 gives no (否); 0 and any other value give "---", so an unset flag is
     * not shown as no.
     */
    public static String getYesNoText(int flag) {
        switch (flag) {
            case 1:
                return "是";
            case 2:
                return "否";
            default:
                return "---";
        }
    }

    public static String getClientTypeName(int clientType) {
        switch (clientType) {
            case 1:
                return "个人";
            case 2:
                return "企业";
            default:
                return "---";
        }
    }

    /**
     * Category codes differ from getLegalFieldName: here 2 is commercial (商事) and 3 is other,
     * while there 2 is criminal and 3 commercial.
     */
    public static String getCategoryName(int category) {
        switch (category) {
            case 1:
                return "民事";
            case 2:
                return "商事";
            case 3:
                return "其他";
            default:
                return "---";
        }
    }

    public static String getLegalFieldName(int legalField) {
        switch (legalField) {
            case 1:
                return "民事";
            case 2:
                return "刑事";
            case 3:
                return "商事";
            case 4:
                return "国际事务";
            case 5:
                return "其他";
            default:
                return "---";
        }
    }

    public static String getServiceName(int serviceType) {
        switch (serviceType) {
            case 1:
                return "律师约谈";
            case 2:
                return "商务谈判";
            case 3:
                return "代写文书";
            case 4:
                return "审核文件";
            case 5:
                return "代发律师函";
            default:
                return "---";
        }
    }

    /**
     * Codes 0 and 2 both read unpaid (未付款), and -1 and 5 both read order invalid (订单失效). Code 1
     * depends on orderStatus: 1 gives awaiting feedback (待反馈) and any other value gives awaiting
     * service (待服务), so (1, 3) returns 待服务.
     */
    public static String getPayStatusName(int payStatus, int orderStatus) {
        switch (payStatus) {
            case 0:
                return "未付款";
            case 1:
                return orderStatus == 1 ? "待反馈" : "待服务";
            case 2:
                return "未付款";
            case 3:
                return "已完成";
            case -1:
                return "订单失效";
            case 5:
                return "订单失效";
            default:
                return "未知状态";
        }
    }

    /**
     * Status 2 splits on evaluateStatus: 1 gives 待反馈, 0 gives 待服务, and any other value, such as 2,
     * falls back to 已付款, the same text as status 1. Here -1 means cancelled (取消订单), unlike
     * getPayStatusName where -1 reads order invalid.
     */
    public static String getOrderStatusName(int status, int evaluateStatus) {
        switch (status) {
            case 0:
                return "未付款";
            case 1:
                return "已付款";
            case 2:
                if (evaluateStatus == 1) {
                    return "待反馈";
                } else if (evaluateStatus == 0) {
                    return "待服务";
                } else {
                    return "已付款";
                }
            case 3:
                return "已完成";
            case 5:
                return "订单失效";
            case -1:
                return "取消订单";
            default:
                return "未知状态";
        }
    }

    /**
     * Differs from getOrderStatusName at status 2, which always reads 待服务, and at status 3, which
     * reads 已完成 only when paid is true and 待反馈 otherwise.
     */
    public static String getOrderStatusLabel(int status, boolean paid) {
        switch (status) {
            case 0:
                return "未付款";
            case 1:
                return "已付款";
            case 2:
                return "待服务";
            case 3:
                return paid? "已完成" : "待反馈";
            case 5:
                return "订单失效";
            case -1:
                return "取消订单";
            default:
                return "未知状态";
        }
    }

    /**
     * Splits on commas, maps each exact code from 1 to 4 to a label, skips anything else, and
     * joins the kept labels with commas. For "1,3,9" the result is 风险规避,表述明晰. " 2" with a space
     * does not match, and a string of only unknown codes returns "" rather than "---".
     */
    public static String getRiskTagNames(String tags) {
        if (StringUtils.isEmpty(tags)) {
            return "---";
        }
        String result = "";
        String[] ts = tags.split(",");
        if (ts == null) {
            return "---";
        }
        for (int i = 0; i < ts.length; i++) {
            String text = "";
            String tag = ts[i];
            if (tag.equals("1")) {
                text = "风险规避";
            } else if (tag.equals("2")) {
                text = "风险提示";
            } else if (tag.equals("3")) {
                text = "表述明晰";
            } else if (tag.equals("4")) {
                text = "其他";
            }
            if (!text.equals("")) {
                if (!result.equals("")) {
                    result += ",";
                }
                result += text;
            }
        }
        return result;
    }

    public static String getContractTypeName(int contractType) {
        switch (contractType) {
            case 1:
                return "达成和解";
            case 2:
                return "达成共识";
            case 3:
                return "签订协议";
            default:
                return "---";
        }
    }

    public static String getConsultTypeName(int consultType) {
        switch (consultType) {
            case 1:
                return "条约解析";
            case 2:
                return "风险分析";
            case 3:
                return "陪同出席";
            default:
                return "---";
        }
    }
}
