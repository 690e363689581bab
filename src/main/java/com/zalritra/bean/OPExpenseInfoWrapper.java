/*
 * Groups expense entries under one date so an expandable list can show them as a parent row with
 * child rows, and carries the group between Android components through Parcel. The child list
 * handed to the list library is the same list object that the getters and addTotalItem work on, so
 * a total row added here shows up as one more child. The total is summed only from non-total
 * entries, so a total row can sit in the list without being counted in later sums.
 */
package com.zalritra.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.zalritra.lang.OPLanguageHandler;

import java.util.ArrayList;
import java.util.List;

public class OPExpenseInfoWrapper implements Parcelable, ParentListItem {
    private int id;

    private String expenseDateCollapse;

    private String expenseDateExpand;

    /**
     * Starts empty rather than null, but setExpanseList may still put null here; addTotalItem and
     * getTotalAmount both check for that.
     */
    private List<OPExpenseInfo> expanseList = new ArrayList<OPExpenseInfo>();

    public static final Creator<OPExpenseInfoWrapper> CREATOR = new Creator<OPExpenseInfoWrapper>() {
        @Override
        public OPExpenseInfoWrapper createFromParcel(Parcel in) {
            return new OPExpenseInfoWrapper(in);
        }

        @Override
        public OPExpenseInfoWrapper[] newArray(int size) {
            return new OPExpenseInfoWrapper[size];
        }
    };

    public OPExpenseInfoWrapper() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getExpenseDateCollapse() {
        return expenseDateCollapse;
    }

    public void setExpenseDateCollapse(String expenseDateCollapse) {
        this.expenseDateCollapse = expenseDateCollapse;
    }

    public String getExpenseDateExpand() {
        return expenseDateExpand;
    }

    public void setExpenseDateExpand(String expenseDateExpand) {
        this.expenseDateExpand = expenseDateExpand;
    }

    public List<OPExpenseInfo> getExpanseList() {
        return expanseList;
    }

    public void setExpanseList(List<OPExpenseInfo> expanseList) {
        this.expanseList = expanseList;
    }

    /**
     * The amount is computed before the row is appended, so it sums only the existing non-total
     * entries; calling this twice appends two total rows with the same amount.
     */
    public void addTotalItem(Context context){
        OPExpenseInfo info = new OPExpenseInfo();
        info.setType(OPLanguageHandler.getInstance(context).getStringValue("total_text"));
        info.setAmount(getTotalAmount());
        info.setTotal(true);
        if(expanseList != null){
            expanseList.add(info);
        }
    }

    public double getTotalAmount(){
        double total = 0;
        if(expanseList != null && expanseList.size() > 0){
            for(OPExpenseInfo info : expanseList){
                // Skipping total rows keeps an earlier total from being added into itself: entries
                // of 10 and 5 plus a total row of 15 still sum to 15.
                if(!info.isTotal()) {
                    total += info.getAmount();
                }
            }
        }
        return total;
    }

    protected OPExpenseInfoWrapper(Parcel in) {
        id = in.readInt();
        expenseDateCollapse = in.readString();
        expenseDateExpand = in.readString();
        // Fields are read in exactly the order writeToParcel writes them; changing one side
        // without the other misreads the parcel.
        expanseList = in.createTypedArrayList(OPExpenseInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(expenseDateCollapse);
        dest.writeString(expenseDateExpand);
        dest.writeTypedList(expanseList);
    }

    @Override
    public List<?> getChildItemList() {
        return expanseList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
