package com.brareto.core.common.bean;

/**
 * 服务器下发的虚拟码 与 注册 登录次数
 */
public class CheatEntity {
    public String virtualCode;
    public String registerTimes;
    public String loginTimes;
}
