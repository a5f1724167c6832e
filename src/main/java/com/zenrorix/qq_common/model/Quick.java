/*
 * Holds one quick-delivery order as a BaseModel: pickup and drop-off coordinates, address lines
 * and contacts, fare and point amounts, int status and type codes, driver details, virtual-account
 * data and two flags. All of these are read and written through plain getters and setters. clone
 * builds a new Quick and copies every field declared here through its setter, so object fields
 * such as items and subwayRoute end up shared between the source and the copy.
 * getDepartFullAddress and getDestFullAddress are the only derived values; each joins the two
 * address lines of one end, and @JsonIgnore hides both from Jackson.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * @Description: 퀵 데이터 저장객체
 */

public class Quick extends BaseModel {

    /**
     * Held as a long, while userNo and driverNo are int; clone copies it unchanged, so a copy
     * carries the same order number as its source.
     */
    private long quickNo;
    private int userNo;
    private int driverNo;
    private double latDepart; // 출발지좌표
    private double lonDepart;
    private String addr1Depart;
    private String addr2Depart;
    private double latDest; // 도착지좌표
    private double lonDest;
    private String addr1Dest;
    private String addr2Dest;
    private boolean premium; // 프리미엄(true), 보통(false)
    /**
     * Stored exactly as set; nothing in this class limits its range or checks that one status
     * follows another.
     */
    private int status;
    /**
     * Time values here and in assignTime, deliveringTime, completeTime and reservedTime are plain
     * Strings that are never parsed, so their format is whatever the caller supplies.
     */
    private String created;
    private String updated;
    private String pic;
    private String phoneDepart; // 출발지연락처
    private String phoneDest;  // 도착지 연락처
    private String phoneClient;  // 고객 연락처
    /**
     * payType, transType, itemType, savePoint and payStatus are int codes kept as given; this
     * class attaches no meaning or validation to them.
     */
    private int payType;
    /**
     * The money fields fare, usePoint, driverFare, optionFare and consingPrice are independent
     * ints; no method here adds them into a total or checks that they are non-negative.
     */
    private int fare; // 운임
    private int usePoint; // 포인트사용
    private int transType; // 교통유형
    private int itemType;
    private int savePoint; // 포인트 적립정책
    /**
     * The underscore is kept in getCheck_status and setCheck_status, so bean-style mappers name
     * this property check_status.
     */
    private int check_status;
    private int consingPrice;
    /**
     * clone hands this object reference to the copy as is, so a change made to the route through
     * either order is seen by both; items behaves the same way.
     */
    private SubwayRoute subwayRoute;
    private String memo;
    private boolean passedPoint;
    private boolean consign;
    private boolean reserve;
    private String managerDepart;
    private String managerDest;
    private String corpDest;
    private String corpDepart;
    private String assignTime;
    private String deliveringTime;
    private String completeTime;
    private int driverFare;
    private String reservedTime;
    private int optionFare;

    /**
     * driverPhone, driverName and driverPic describe the assigned driver, and clone copies them
     * alongside driverNo and driverFare.
     */
    private String driverPhone;
    private String driverName;
    private String driverPic;
    private Items items;
    private String nameClient;
    private int payStatus;
    private String nameDepart;
    private String nameDest;
    private String divDepart;
    private String divDest;
    private String optionDepart;
    private String optionDest;

    private String callCenterNumber;
    private String callCenterName;
    private String adminMemo;
    private String quickCompanyType;
    /**
     * Virtual-account fields; their accessors keep the lower-case v after get and set, as in
     * getvBankCode, and clone copies all four.
     */
    private String vBankCode;
    private String vBankName;
    private String vBankAccount;
    private String vBankDate;

    /**
     * Both flags start false, which is also Java's default for boolean fields, and clone carries
     * both over.
     */
    private boolean shared = false;

    /**
     * The field is named isTruck but is exposed as isTruck() and setTruck(boolean), so bean-style
     * mappers see a property named truck, not isTruck.
     */
    private boolean isTruck = false;

    /**
     * Overrides clone without calling super.clone: it starts from new Quick() and makes one setter
     * call per field. Every field declared in Quick is copied, but object and String references
     * are shared, which makes this a shallow copy. A field added to the class stays at its default
     * in every copy unless a matching setter call is added here.
     */
    @Override
    public Quick clone() {
        Quick q = new Quick();
        q.setQuickNo(quickNo);
        q.setUserNo(userNo);
        q.setDriverNo(driverNo);
        q.setLatDepart(latDepart);
        q.setLonDepart(lonDepart);
        q.setAddr1Depart(addr1Depart);
        q.setAddr2Depart(addr2Depart);
        q.setPhoneDepart(phoneDepart);
        q.setLatDest(latDest);
        q.setLonDest(lonDest);
        q.setAddr1Dest(addr1Dest);
        q.setAddr2Dest(addr2Dest);
        q.setPayType(payType);
        q.setTransType(transType);
        q.setItemType(itemType);
        q.setFare(fare);
        q.setUsePoint(usePoint);
        q.setPremium(premium);
        q.setStatus(status);
        q.setPic(pic);
        q.setCreated(created);
        q.setUpdated(updated);
        q.setItems(items);
        q.setDriverPhone(driverPhone);
        q.setDriverName(driverName);
        q.setSubwayRoute(subwayRoute);
        q.setMemo(memo);
        q.setPhoneDest(phoneDest);
        q.setPhoneClient(phoneClient);
        q.setNameClient(nameClient);
        q.setSavePoint(savePoint);
        q.setCheck_status(check_status);
        q.setConsingPrice(consingPrice);
        q.setPassedPoint(passedPoint);
        q.setConsign(consign);
        q.setReserve(reserve);
        q.setManagerDepart(managerDepart);
        q.setManagerDest(managerDest);
        q.setCorpDepart(corpDepart);
        q.setCorpDest(corpDest);
        q.setDeliveringTime(deliveringTime);
        q.setCompleteTime(completeTime);
        q.setAssignTime(assignTime);
        q.setReservedTime(reservedTime);
        q.setDriverFare(driverFare);
        q.setOptionFare(optionFare);
        q.setDriverPic(driverPic);

        q.setvBankCode(vBankCode);
        q.setvBankAccount(vBankAccount);
        q.setvBankName(vBankName);
        q.setvBankDate(vBankDate);

        q.setQuickCompanyType(quickCompanyType);
        q.setPayStatus(payStatus);

        q.setNameDepart(nameDepart);
        q.setNameDest(nameDest);
        q.setDivDepart(divDepart);
        q.setDivDest(divDest);

        q.setAdminMemo(adminMemo);
        q.setCallCenterNumber(callCenterNumber);
        q.setCallCenterName(callCenterName);

        q.setOptionDepart(optionDepart);
        q.setOptionDest(optionDest);

        // The accessor pair for isTruck is named truck, which is why this calls setTruck rather
        // than setIsTruck.
        q.setTruck(isTruck);

        q.setShared(shared);

        return q;
    }

    /**
     * Sets fare, usePoint, optionFare and consingPrice to 0. Java already starts int fields at 0,
     * so these lines leave the values as they were. Every other field keeps its default: null for
     * Strings and references, 0 for numbers, false for flags.
     */
    public Quick() {
        fare = 0;
        usePoint = 0;
        optionFare = 0;
        consingPrice = 0;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public long getQuickNo() {
        return quickNo;
    }

    public void setQuickNo(long quickNo) {
        this.quickNo = quickNo;
    }

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public int getDriverNo() {
        return driverNo;
    }

    public void setDriverNo(int driverNo) {
        this.driverNo = driverNo;
    }

    public double getLatDepart() {
        return latDepart;
    }

    public void setLatDepart(double latDepart) {
        this.latDepart = latDepart;
    }

    public double getLonDepart() {
        return lonDepart;
    }

    public void setLonDepart(double lonDepart) {
        this.lonDepart = lonDepart;
    }

    public String getAddr1Depart() {
        return addr1Depart;
    }

    public void setAddr1Depart(String addr1Depart) {
        this.addr1Depart = addr1Depart;
    }

    public String getAddr2Depart() {
        return addr2Depart;
    }

    public void setAddr2Depart(String addr2Depart) {
        this.addr2Depart = addr2Depart;
    }

    public double getLatDest() {
        return latDest;
    }

    public void setLatDest(double latDest) {
        this.latDest = latDest;
    }

    public double getLonDest() {
        return lonDest;
    }

    public void setLonDest(double lonDest) {
        this.lonDest = lonDest;
    }

    public String getAddr1Dest() {
        return addr1Dest;
    }

    public void setAddr1Dest(String addr1Dest) {
        this.addr1Dest = addr1Dest;
    }

    public String getAddr2Dest() {
        return addr2Dest;
    }

    public void setAddr2Dest(String addr2Dest) {
        this.addr2Dest = addr2Dest;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPhoneDepart() {
        return phoneDepart;
    }

    public void setPhoneDepart(String phoneDepart) {
        this.phoneDepart = phoneDepart;
    }

    public String getPhoneDest() {
        return phoneDest;
    }

    public void setPhoneDest(String phoneDest) {
        this.phoneDest = phoneDest;
    }

    public String getPhoneClient() {
        return phoneClient;
    }

    public void setPhoneClient(String phoneClient) {
        this.phoneClient = phoneClient;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getFare() {
        return fare;
    }

    public void setFare(int fare) {
        this.fare = fare;
    }

    public int getUsePoint() {
        return usePoint;
    }

    public void setUsePoint(int usePoint) {
        this.usePoint = usePoint;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Keeps the given Items reference without copying it.
     */
    public void setItems(Items items) {
        this.items = items;
    }

    public int getSavePoint() {
        return savePoint;
    }

    public void setSavePoint(int savePoint) {
        this.savePoint = savePoint;
    }

    public Items getItems() {
        return items;
    }

    public SubwayRoute getSubwayRoute() {
        return subwayRoute;
    }

    public void setSubwayRoute(SubwayRoute subwayRoute) {
        this.subwayRoute = subwayRoute;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    @JsonIgnore
    public String getDepartFullAddress() {
        StringBuilder sb = new StringBuilder();
        // StringUtils.isNotEmpty is null-safe, so a null or empty first line adds nothing; if only
        // the second line is set, the result starts with a space, e.g. " Unit 3".
        if (StringUtils.isNotEmpty(addr1Depart)) {
            sb.append(addr1Depart);
        }
        // The isNotEmpty test runs first, so toLowerCase is never reached with null; a second line
        // holding the text "null" in any letter case, such as "NULL", is treated as absent.
        if (StringUtils.isNotEmpty(addr2Depart) && !addr2Depart.toLowerCase().equals("null")) {
            sb.append(" ");
            sb.append(addr2Depart);
        }
        // Never null: with both lines missing, the result is the empty string.
        return sb.toString();
    }

    /**
     * Applies the same rules as getDepartFullAddress to addr1Dest and addr2Dest. The two methods
     * are written separately, so a change to the formatting has to be made in both to keep pickup
     * and drop-off addresses alike.
     */
    @JsonIgnore
    public String getDestFullAddress() {
        StringBuilder sb = new StringBuilder();
        // A null or empty first line adds nothing, which leaves a leading space if only the second
        // line exists.
        if (StringUtils.isNotEmpty(addr1Dest)) {
            sb.append(addr1Dest);
        }
        // A second line of "Null", "null" or any other casing of that word is skipped, the same as
        // an empty one.
        if (StringUtils.isNotEmpty(addr2Dest) && !addr2Dest.toLowerCase().equals("null")) {
            sb.append(" ");
            sb.append(addr2Dest);
        }
        return sb.toString();
    }

    public int getCheck_status() {
        return check_status;
    }

    public void setCheck_status(int check_status) {
        this.check_status = check_status;
    }

    public boolean isReserve() {
        return reserve;
    }

    public void setReserve(boolean reserve) {
        this.reserve = reserve;
    }

    public boolean isConsign() {
        return consign;
    }

    public void setConsign(boolean consign) {
        this.consign = consign;
    }

    public boolean isPassedPoint() {
        return passedPoint;
    }

    public void setPassedPoint(boolean passedPoint) {
        this.passedPoint = passedPoint;
    }

    public int getConsingPrice() {
        return consingPrice;
    }

    public void setConsingPrice(int consingPrice) {
        this.consingPrice = consingPrice;
    }

    public String getManagerDepart() {
        return managerDepart;
    }

    public void setManagerDepart(String managerDepart) {
        this.managerDepart = managerDepart;
    }

    public String getManagerDest() {
        return managerDest;
    }

    public void setManagerDest(String managerDest) {
        this.managerDest = managerDest;
    }

    public String getCorpDest() {
        return corpDest;
    }

    public void setCorpDest(String corpDest) {
        this.corpDest = corpDest;
    }

    public String getCorpDepart() {
        return corpDepart;
    }

    public void setCorpDepart(String corpDepart) {
        this.corpDepart = corpDepart;
    }

    public String getAssignTime() {
        return assignTime;
    }

    public void setAssignTime(String assignTime) {
        this.assignTime = assignTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getDeliveringTime() {
        return deliveringTime;
    }

    public void setDeliveringTime(String deliveringTime) {
        this.deliveringTime = deliveringTime;
    }

    public int getDriverFare() {
        return driverFare;
    }

    public void setDriverFare(int driverFare) {
        this.driverFare = driverFare;
    }

    public String getReservedTime() {
        return reservedTime;
    }

    public void setReservedTime(String reservedTime) {
        this.reservedTime = reservedTime;
    }

    public int getOptionFare() {
        return optionFare;
    }

    public void setOptionFare(int optionFare) {
        this.optionFare = optionFare;
    }

    public String getDriverPic() {
        return driverPic;
    }

    public void setDriverPic(String driverPic) {
        this.driverPic = driverPic;
    }

    public String getNameClient() {
        return nameClient;
    }

    public void setNameClient(String nameClient) {
        this.nameClient = nameClient;
    }

    public String getvBankCode() {
        return vBankCode;
    }

    public void setvBankCode(String vBankCode) {
        this.vBankCode = vBankCode;
    }

    public String getvBankName() {
        return vBankName;
    }

    public void setvBankName(String vBankName) {
        this.vBankName = vBankName;
    }

    public String getvBankAccount() {
        return vBankAccount;
    }

    public void setvBankAccount(String vBankAccount) {
        this.vBankAccount = vBankAccount;
    }

    public String getvBankDate() {
        return vBankDate;
    }

    public void setvBankDate(String vBankDate) {
        this.vBankDate = vBankDate;
    }

    public String getQuickCompanyType() {
        return quickCompanyType;
    }

    public void setQuickCompanyType(String quickCompanyType) {
        this.quickCompanyType = quickCompanyType;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getNameDepart() {
        return nameDepart;
    }

    public void setNameDepart(String nameDepart) {
        this.nameDepart = nameDepart;
    }

    public String getNameDest() {
        return nameDest;
    }

    public void setNameDest(String nameDest) {
        this.nameDest = nameDest;
    }

    public String getDivDest() {
        return divDest;
    }

    public void setDivDest(String divDest) {
        this.divDest = divDest;
    }

    public String getDivDepart() {
        return divDepart;
    }

    public void setDivDepart(String divDepart) {
        this.divDepart = divDepart;
    }

    public String getCallCenterNumber() {
        return callCenterNumber;
    }

    public void setCallCenterNumber(String callCenterNumber) {
        this.callCenterNumber = callCenterNumber;
    }

    public String getCallCenterName() {
        return callCenterName;
    }

    public void setCallCenterName(String callCenterName) {
        this.callCenterName = callCenterName;
    }

    public String getAdminMemo() {
        return adminMemo;
    }

    public void setAdminMemo(String adminMemo) {
        this.adminMemo = adminMemo;
    }

    public String getOptionDest() {
        return optionDest;
    }

    public void setOptionDest(String optionDest) {
        this.optionDest = optionDest;
    }

    public String getOptionDepart() {
        return optionDepart;
    }

    public void setOptionDepart(String optionDepart) {
        this.optionDepart = optionDepart;
    }

    public boolean isTruck() {
        return isTruck;
    }

    /**
     * Writes the isTruck field; the parameter is named truck to match the bean property name.
     */
    public void setTruck(boolean truck) {
        isTruck = truck;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
