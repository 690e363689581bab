/*
 * Groups cash advances under one parent row of an expandable list from the bignerdranch
 * expandablerecyclerview library. getChildItemList exposes the advance list as the children, and
 * isInitiallyExpanded keeps the group collapsed at first. addTotalItem appends a synthetic child
 * flagged as total, whose amount comes from getTotalAmount. The whole group, list included, can
 * pass through a Parcel.
 */
package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class CashAdvanceInfoWrapper implements Parcelable, ParentListItem {

    private int id;
    private String cashAdvanceDateCollapse;
    private String expenseDateExpand;
    /**
     * Starts as an empty list, but the setter and the Parcel constructor can replace it, so the
     * methods below check for null.
     */
    private List<CashAdvanceInfo> cashAdvanceExpandList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCashAdvanceDateCollapse() {
        return cashAdvanceDateCollapse;
    }

    public void setCashAdvanceDateCollapse(String cashAdvanceDateCollapse) {
        this.cashAdvanceDateCollapse = cashAdvanceDateCollapse;
    }

    public String getCashAdvanceDateExpand() {
        return expenseDateExpand;
    }

    public void setExpenseDateExpand(String expenseDateExpand) {
        this.expenseDateExpand = expenseDateExpand;
    }

    public List<CashAdvanceInfo> getCashAdvanceExpandList() {
        return cashAdvanceExpandList;
    }

    public void setCashAdvanceExpandList(List<CashAdvanceInfo> cashAdvanceExpandList) {
        this.cashAdvanceExpandList = cashAdvanceExpandList;
    }

    public static final Creator<CashAdvanceInfoWrapper> CREATOR = new Creator<CashAdvanceInfoWrapper>() {
        @Override
        public CashAdvanceInfoWrapper createFromParcel(Parcel in) {
            return new CashAdvanceInfoWrapper(in);
        }

        @Override
        public CashAdvanceInfoWrapper[] newArray(int size) {
            return new CashAdvanceInfoWrapper[size];
        }
    };

    public CashAdvanceInfoWrapper() {
    }

    protected CashAdvanceInfoWrapper(Parcel in) {
        id = in.readInt();
        cashAdvanceDateCollapse = in.readString();
        expenseDateExpand = in.readString();
        // Rebuilds the children through CashAdvanceInfo.CREATOR, matching the writeTypedList call
        // in writeToParcel.
        cashAdvanceExpandList = in.createTypedArrayList(CashAdvanceInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(cashAdvanceDateCollapse);
        dest.writeString(expenseDateExpand);
        dest.writeTypedList(cashAdvanceExpandList);
    }

    @Override
    public List<?> getChildItemList() {
        return cashAdvanceExpandList;
    }

    /**
     * The total row sets only its amount and its total flag. getTotalAmount skips rows already
     * flagged total, so children of 10 and 15.5 give a row of 25.5. A second call appends another
     * 25.5 row rather than one of 51. Nothing is added when the list is null.
     */
    public void addTotalItem() {
        CashAdvanceInfo totalItem = new CashAdvanceInfo();
        totalItem.setAmount(this.getTotalAmount());
        totalItem.setTotal(true);
        if (cashAdvanceExpandList != null) {
            cashAdvanceExpandList.add(totalItem);
        }
    }

    /**
     * Sums the amounts of all children not flagged as total. It returns 0 for a null or empty
     * list.
     */
    public double getTotalAmount() {
        double sum = 0;
        if (cashAdvanceExpandList != null && cashAdvanceExpandList.size() > 0) {
            for (CashAdvanceInfo cashAdvanceInfo : cashAdvanceExpandList) {
                if (!cashAdvanceInfo.isTotal()) {
                    sum += cashAdvanceInfo.getAmount();
                }
            }
        }
        return sum;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
