/*
 * A flat, mutable snapshot of one user's profile and account summary: identity and profile
 * strings, counts of cards, tickets, orders and follows, and membership-card and prompt flags. It
 * holds no logic; every setter stores its argument unchanged and every getter returns the field,
 * so each value is whatever the filling code wrote. Fields never set keep Java defaults: 0 for
 * int, false for boolean, null for String, Integer and Level. Related fields, such as the follow
 * counts and their total, or a count and its will-invalid counterpart, are not kept consistent by
 * this class.
 */
package com.bradetec.kingmo.bean;

public class UserInfoSimple {

    /**
     * The card number as text; whether it is bound is tracked separately in bindCrmVipcard, and
     * setting one does not touch the other.
     */
    private String crmVipCard;

    /**
     * Kept as a String here, while UserCredit holds credit as an int, so any formatting or parsing
     * to a number happens outside this bean; null until set.
     */
    private String credit;

    private String ewalletBalance;

    /* 个人资料 */

    private String name;

    private String phone;

    /**
     * A plain int, so an unset gender reads 0 and cannot be told apart from a stored 0.
     */
    private int gender;

    private String birthday;

    private String headImg;

    private String nickname;

    /**
     * Stored alongside nickname and never derived from it; callers that change one must set the
     * other themselves.
     */
    private String nicknameEncoded;

    /**
     * Primitive id: a bean that was never given an id reports 0.
     */
    private int id;

    private String carPlate;

    /* 账户资产/通知 */

    private int cardCount;

    private int couponCount;

    /**
     * Held apart from couponCount; nothing here checks that it does not exceed that count, and the
     * same holds for the parking and gift ticket pairs below.
     */
    private int willInvalidCouponCount;

    private int parkingTicketCount;

    private int willInvalidParkingTicketCount;

    private int giftTicketCount;

    private int willInvalidGiftTicketCount;

    private int cinemaTicketCount;

    private int dishesOrderCount;

    private int lineupCount;

    private int newsCount;

    /* 心愿单/关注 */

    private int goodsGzCount;

    private int shopGzCount;

    private int brandGzCount;

    /**
     * Stored, not computed: setting goods, shop and brand counts of 2, 3 and 1 on a fresh bean
     * still leaves this total at 0 unless 6 is also set here.
     */
    private int totalGzCount;

    /* 社区/发现 */

    private int shoppingTimelineCount;

    /* 其他 */

    private int selfType;

    /**
     * Set independently of selfType; no mapping between the number and this text exists in this
     * class.
     */
    private String selfTypeString;

    /**
     * Null until setLevel is called; getLevel hands back the same instance that was set.
     */
    private Level level;

    private boolean signedInToday;

    private boolean bindCrmVipcard;// 是否激活会员卡

    /**
     * Boxed Integer so an absent status stays null instead of defaulting to 0 like the primitive
     * fields; unboxing it while null throws NullPointerException.
     */
    private Integer crmVipcardStatus;//新会员卡状态
    private String crmVipcardStatusText;//活动文案

    private String tipMessage;//提示文案

    /**
     * Defaults to false, so a bean that was never filled asks for no phone binding.
     */
    private boolean needBindPhone;//是否需要绑定手机号 true：需要，false：不需要

    /**
     * Also false by default, so no completion prompt is signalled unless a caller sets it.
     */
    private boolean needCompleteMemberInfomation;//true 需要完善用户资料，false不需要


    public int getShoppingTimelineCount() {
        return shoppingTimelineCount;
    }

    public void setShoppingTimelineCount(int shoppingTimelineCount) {
        this.shoppingTimelineCount = shoppingTimelineCount;
    }

    public String getNicknameEncoded() {
        return nicknameEncoded;
    }

    public void setNicknameEncoded(String nicknameEncoded) {
        this.nicknameEncoded = nicknameEncoded;
    }

    /**
     * Boolean accessors use the is prefix of the JavaBeans convention, while every other field has
     * a get prefix.
     */
    public boolean isNeedBindPhone() {
        return needBindPhone;
    }

    public void setNeedBindPhone(boolean needBindPhone) {
        this.needBindPhone = needBindPhone;
    }

    public String getTipMessage() {
        return tipMessage;
    }

    public void setTipMessage(String tipMessage) {
        this.tipMessage = tipMessage;
    }

    public int getGiftTicketCount() {
        return giftTicketCount;
    }

    public void setGiftTicketCount(int giftTicketCount) {
        this.giftTicketCount = giftTicketCount;
    }

    public int getWillInvalidGiftTicketCount() {
        return willInvalidGiftTicketCount;
    }

    public void setWillInvalidGiftTicketCount(int willInvalidGiftTicketCount) {
        this.willInvalidGiftTicketCount = willInvalidGiftTicketCount;
    }


    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getBrandGzCount() {
        return brandGzCount;
    }

    public void setBrandGzCount(int brandGzCount) {
        this.brandGzCount = brandGzCount;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public int getGoodsGzCount() {
        return goodsGzCount;
    }

    public void setGoodsGzCount(int goodsGzCount) {
        this.goodsGzCount = goodsGzCount;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getParkingTicketCount() {
        return parkingTicketCount;
    }

    public void setParkingTicketCount(int parkingTicketCount) {
        this.parkingTicketCount = parkingTicketCount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSelfType() {
        return selfType;
    }

    public void setSelfType(int selfType) {
        this.selfType = selfType;
    }

    public String getSelfTypeString() {
        return selfTypeString;
    }

    public void setSelfTypeString(String selfTypeString) {
        this.selfTypeString = selfTypeString;
    }

    public int getShopGzCount() {
        return shopGzCount;
    }

    public void setShopGzCount(int shopGzCount) {
        this.shopGzCount = shopGzCount;
    }

    public boolean isSignedInToday() {
        return signedInToday;
    }

    public void setSignedInToday(boolean signedInToday) {
        this.signedInToday = signedInToday;
    }

    public int getWillInvalidCouponCount() {
        return willInvalidCouponCount;
    }

    public void setWillInvalidCouponCount(int willInvalidCouponCount) {
        this.willInvalidCouponCount = willInvalidCouponCount;
    }

    public int getWillInvalidParkingTicketCount() {
        return willInvalidParkingTicketCount;
    }

    public void setWillInvalidParkingTicketCount(int willInvalidParkingTicketCount) {
        this.willInvalidParkingTicketCount = willInvalidParkingTicketCount;
    }

    public int getTotalGzCount() {
        return totalGzCount;
    }

    public void setTotalGzCount(int totalGzCount) {
        this.totalGzCount = totalGzCount;
    }

    public boolean isBindCrmVipcard() {
        return bindCrmVipcard;
    }

    public void setBindCrmVipcard(boolean bindCrmVipcard) {
        this.bindCrmVipcard = bindCrmVipcard;
    }

    public String getCrmVipCard() {
        return crmVipCard;
    }

    public void setCrmVipCard(String crmVipCard) {
        this.crmVipCard = crmVipCard;
    }

    public int getCinemaTicketCount() {
        return cinemaTicketCount;
    }

    public void setCinemaTicketCount(int cinemaTicketCount) {
        this.cinemaTicketCount = cinemaTicketCount;
    }

    public int getDishesOrderCount() {
        return dishesOrderCount;
    }

    public void setDishesOrderCount(int dishesOrderCount) {
        this.dishesOrderCount = dishesOrderCount;
    }

    public int getLineupCount() {
        return lineupCount;
    }

    public void setLineupCount(int lineupCount) {
        this.lineupCount = lineupCount;
    }

    /**
     * Returns the stored text unchanged; no numeric conversion is applied.
     */
    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getEwalletBalance() {
        return ewalletBalance;
    }

    public void setEwalletBalance(String ewalletBalance) {
        this.ewalletBalance = ewalletBalance;
    }

    /**
     * May return null when no status was set; check for null before unboxing or compare with
     * equals.
     */
    public Integer getCrmVipcardStatus() {
        return crmVipcardStatus;
    }

    public void setCrmVipcardStatus(Integer crmVipcardStatus) {
        this.crmVipcardStatus = crmVipcardStatus;
    }

    public String getCrmVipcardStatusText() {
        return crmVipcardStatusText;
    }

    public void setCrmVipcardStatusText(String crmVipcardStatusText) {
        this.crmVipcardStatusText = crmVipcardStatusText;
    }

    public String getCarPlate() {
        return carPlate;
    }

    public void setCarPlate(String carPlate) {
        this.carPlate = carPlate;
    }

    public boolean isNeedCompleteMemberInfomation() {
        return needCompleteMemberInfomation;
    }

    public void setNeedCompleteMemberInfomation(boolean needCompleteMemberInfomation) {
        this.needCompleteMemberInfomation = needCompleteMemberInfomation;
    }
}
