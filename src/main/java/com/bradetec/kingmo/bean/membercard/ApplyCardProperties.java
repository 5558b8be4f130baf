/*
 * Mutable holder for the extra card-application fields: an education code, a company name and
 * phone, a home phone, an income code and a person image string. Every field is a String that
 * stays null until its setter is called, and each is read and written only through its getter and
 * setter pair.
 */
package com.bradetec.kingmo.bean.membercard;

public class ApplyCardProperties {//会员卡开卡 附属属性（用于提交、修改）
    //学历Education
    private String eduDegreeCode;
    //公司名称
    private String companyName;
    //公司座机telephone
    private String companyTel;
    //家庭座机
    private String telephone;
    //收入Income
    private String incomeCode;

    /**
     * personImage has no note of its own; it is stored and returned exactly as given, with no
     * format check.
     */
    private String personImage;

    public String getEduDegreeCode() {
        return eduDegreeCode;
    }

    public void setEduDegreeCode(String eduDegreeCode) {
        this.eduDegreeCode = eduDegreeCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyTel() {
        return companyTel;
    }

    public void setCompanyTel(String companyTel) {
        this.companyTel = companyTel;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getIncomeCode() {
        return incomeCode;
    }

    public void setIncomeCode(String incomeCode) {
        this.incomeCode = incomeCode;
    }

    public String getPersonImage() {
        return personImage;
    }

    public void setPersonImage(String personImage) {
        this.personImage = personImage;
    }
}
