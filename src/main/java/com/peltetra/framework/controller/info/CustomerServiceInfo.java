/*
 * Mutable holder for a game character's details as handed to customer service: six private fields,
 * each with a plain getter and setter, and a toString that prints them as bracketed key:value
 * pairs.
 */
package com.peltetra.framework.controller.info;

public class CustomerServiceInfo {
    private String gameUserId;//用户角色ID
    private String gameUserName;//用户角色名称
    /**
     * The only primitive field, so it reads 0 until it is set, while unset String fields stay
     * null.
     */
    private int level;//用户级别
    private String zoneId;//游戏服ID
    private String registerTime;//用户注册时间
    private String totalPaid;//用户历史总充值

    @Override
    public String toString() {
        // Unset strings print as null, so a new object prints
        // [gameUserId:null,gameUserName:null,level:0,zoneId:null,registerTime:null,totalPaid:null].
        return "[gameUserId:" + gameUserId + ","
                + "gameUserName:" + gameUserName + ","
                + "level:" + level + ","
                + "zoneId:" + zoneId + ","
                + "registerTime:" + registerTime + ","
                + "totalPaid:" + totalPaid + ""
                + "]";
    }
    public String getGameUserId(){
        return gameUserId;
    }
    public void setGameUserId(String gameUserId){
        this.gameUserId = gameUserId;
    }
    public String getGameUserName(){
        return gameUserName;
    }
    public void setGameUserName(String gameUserName){
        this.gameUserName = gameUserName;
    }
    public int getLevel(){
        return level;
    }
    public void setLevel(int level){
        this.level = level;
    }
    public String getZoneId(){
        return zoneId;
    }
    public void setZoneId(String zoneId){
        this.zoneId = zoneId;
    }
    public String getRegisterTime(){
        return registerTime;
    }
    public void setRegisterTime(String registerTime){
        this.registerTime = registerTime;
    }
    public String getTotalPaid(){
        return totalPaid;
    }
    public void setTotalPaid(String totalPaid){
        this.totalPaid = totalPaid;
    }
}
