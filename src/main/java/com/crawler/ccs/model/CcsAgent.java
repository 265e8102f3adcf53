/*
 * Holds one agent record returned by the docking service. fastjson maps each capitalized JSON key
 * onto a lower-case field through @JSONField.
 */
package com.crawler.ccs.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class CcsAgent {// 代理商
    
    /**
     * The field names differ from the JSON keys, so fastjson relies on these annotations both when
     * parsing and when writing JSON.
     */
    @JSONField(name = "AgentId")
    private String agentid;
    @JSONField(name = "AgentName")
    private String agentname;
    @JSONField(name = "Link")
    private String link;
    @JSONField(name = "Tel")
    private String tel;
    @JSONField(name = "Mobile")
    private String mobile;
    @JSONField(name = "CorpAddress")
    private String corpaddress;
    @JSONField(name = "BrandName")
    private String brandname;
    /**
     * EditTime must arrive in yyyy-MM-dd HH:mm:ss form, and the same pattern is used when the
     * object is written back to JSON.
     */
    @JSONField(name = "EditTime", format = "yyyy-MM-dd HH:mm:ss")
    private Date edittime;
    
    public String getAgentid() {
    
        return agentid;
    }
    
    public void setAgentid(String agentid) {
    
        // Only the id is trimmed, so " A01 " is stored as "A01". A null id passes through
        // unchanged, and the other setters keep values exactly as given.
        if (agentid != null) {
            agentid = agentid.trim();
        }
        this.agentid = agentid;
    }
    
    public String getAgentname() {
    
        return agentname;
    }
    
    public void setAgentname(String agentname) {
    
        this.agentname = agentname;
    }
    
    public String getLink() {
    
        return link;
    }
    
    public void setLink(String link) {
    
        this.link = link;
    }
    
    public String getTel() {
    
        return tel;
    }
    
    public void setTel(String tel) {
    
        this.tel = tel;
    }
    
    public String getMobile() {
    
        return mobile;
    }
    
    public void setMobile(String mobile) {
    
        this.mobile = mobile;
    }
    
    public String getCorpaddress() {
    
        return corpaddress;
    }
    
    public void setCorpaddress(String corpaddress) {
    
        this.corpaddress = corpaddress;
    }
    
    public String getBrandname() {
    
        return brandname;
    }
    
    public void setBrandname(String brandname) {
    
        this.brandname = brandname;
    }
    
    public Date getEdittime() {
    
        return edittime;
    }
    
    public void setEdittime(Date edittime) {
    
        this.edittime = edittime;
    }
    
}
