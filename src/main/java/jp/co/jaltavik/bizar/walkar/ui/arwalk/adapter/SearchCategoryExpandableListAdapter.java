/*
 * Adapts a list of SearchCategory groups to an expandable list and keeps the user's selections in
 * those same model objects. Each group is drawn with one of three layouts chosen by its type, and
 * its children are the SubSearchCategory entries in its sub list. Selection changes go through
 * changeState, changeSpotCondition, clearSearchCategory and resetSearchCategory, which set state
 * flags on the models. Each time a category group row is drawn, changeSearchCategory rebuilds that
 * group's sub_names summary from its children. getSelectedSubSearchCategoryId and
 * getSelectedSpotConditionId read the flags back out as ID lists.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * 検索カテゴリーのアダプタークラスです.
 */
public class SearchCategoryExpandableListAdapter extends BaseExpandableListAdapter {
    /** ログ識別用タグ */
    private static final String TAG = SearchCategoryExpandableListAdapter.class.getSimpleName();
    
    /** 検索カテゴリーデータ */
    private ArrayList<SearchCategory> search_category_list = null;
    /** レイアウトインフレーター */
    private LayoutInflater inflater = null;
    /** コンテキスト */
    private Context context;
    
    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param category_list 検索カテゴリのリスト
     */
    public SearchCategoryExpandableListAdapter(Context context, ArrayList<SearchCategory> category_list) {
        this.context = context;
        this.search_category_list = category_list;
        // category_list must not be null, because its size is read here. The list is stored as
        // given and not copied, so the adapter and the caller share the same list.
        LogWrapper.d(TAG, "search_category_list.size():" + this.search_category_list.size());
        
        this.inflater = LayoutInflater.from(this.context);
    }
    
    /*
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no sub list or when childPosition is at or past its end.
        // Callers must handle that null.
        return search_category_list.get(groupPosition).sub != null ? search_category_list.get(groupPosition).sub.size() > childPosition ? search_category_list.get(groupPosition).sub.get(childPosition) : null : null;
    }
    
    /*
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are the group position times 1024 plus the child position. For example, group
        // 2, child 5 gives 2053.
        return groupPosition * 1024 + childPosition;
    }
    
    /*
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled child row is reused as is, because every child uses the same layout.
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_category_child, parent, false);
        }
        
        SubSearchCategory data = (SubSearchCategory) getChild(groupPosition, childPosition);
        // If there is no child at this position, the row is returned without its text or check
        // mark being set.
        if (data != null) {
            CheckedTextView subCategoryName = (CheckedTextView) v.findViewById(R.id.subCategoryCheckedTextView);
            subCategoryName.setText(data.name);
            subCategoryName.setChecked(data.state);
        }
        
        return v;
    }
    
    /*
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose sub is null reports zero children, so it has nothing to expand.
        return search_category_list.get(groupPosition).sub != null ? search_category_list.get(groupPosition).sub.size() : 0;
    }
    
    /*
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        return search_category_list.get(groupPosition);
    }
    
    /*
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return search_category_list.size();
    }
    
    /*
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Group IDs are multiples of 1024, for example 2048 for group 2.
        return groupPosition * 1024;
    }
    
    /*
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LogWrapper.d(TAG, "getGroupView(" + groupPosition + ")");
        // convertView is never reused here. A new row is inflated on each call, because the three
        // group types use different layouts and a recycled row could have the wrong one.
        View v = null;
        SearchCategory data = (SearchCategory) getGroup(groupPosition);
        
        if (data != null) {
            if (data.type == SearchCategory.TYPE_SEARCH_CATEGORY) {
                LogWrapper.d(TAG, "TYPE_SEARCH_CRITERIA");
                v = inflater.inflate(R.layout.list_item_category_group, parent, false);
            } else if (data.type == SearchCategory.TYPE_SPOT_CONDITION) {
                LogWrapper.d(TAG, "TYPE_SPOT_CRITERIA");
                v = inflater.inflate(R.layout.list_item_category_spot, parent, false);    
            } else {
                LogWrapper.d(TAG, "TYPE_TITLE");
                v = inflater.inflate(R.layout.list_item_category_title, parent, false);
            }
            
            if (data.type == SearchCategory.TYPE_SEARCH_CATEGORY) {
                // This path calls changeSearchCategory, which loops over data.sub, so every
                // TYPE_SEARCH_CATEGORY group must have a non-null sub list.
                setCatgoryCriteria(v, groupPosition, isExpanded);
            } else if (data.type == SearchCategory.TYPE_SPOT_CONDITION) {
                setSpotCriteria(v, groupPosition);
            } else {
                setTitle(v, groupPosition);
            }
        }
        
        return v;
    }
    
    /**
     * 検索カテゴリの項目（アイコン、カテゴリ名、選択状態）の設定を行います.
     * @param v 親View
     * @param groupPosition グループのポジション
     * @param isExpanded 開示状態
     */
    private void setCatgoryCriteria(View v, int groupPosition, boolean isExpanded) {
        SearchCategory data = (SearchCategory) getGroup(groupPosition);
        LogWrapper.d(TAG, "setCatgoryCriteria:" + data.name);
        
        ImageView categoryIcon = (ImageView) v.findViewById(R.id.catgoryIcon);
        categoryIcon.setImageBitmap(data.icon_image);
        TextView groupCatgoryTextView = (TextView) v.findViewById(R.id.groupCatgoryTextView);
        groupCatgoryTextView.setText(data.name);
        
        // Rebuilds sub_names from the current child states before showing it, so the summary line
        // reflects the latest checks.
        changeSearchCategory(groupPosition);
        TextView childrenTextView = (TextView) v.findViewById(R.id.childrenTextView);
        childrenTextView.setText(data.sub_names);
        
        ImageView explist_indicator = (ImageView) v.findViewById(R.id.explist_indicator);
        // The indicator image follows the expanded state that the list passes in.
        if (isExpanded) {
            explist_indicator.setImageResource(R.drawable.expander_ic_maximized);
        } else {
            explist_indicator.setImageResource(R.drawable.expander_ic_minimized);
        }
    }
    
    /**
     * スポット選択条件項目（アイコン、条件名、選択状態）の設定を行います.
     * @param v 親View
     * @param groupPosition グループのポジション
     */
    private void setSpotCriteria(View v, int groupPosition) {
        SearchCategory data = (SearchCategory) getGroup(groupPosition);
        LogWrapper.d(TAG, "setSpotCriteria:" + data.name + ", " + data.state);
        
        ImageView thumbnail = (ImageView) v.findViewById(R.id.catgoryIcon);
        thumbnail.setImageBitmap(data.icon_image);
        TextView spotName = (TextView) v.findViewById(R.id.groupCatgoryTextView);
        spotName.setText(data.name);
        CheckBox spotCheckBox = (CheckBox) v.findViewById(R.id.selectCheckBox);
        spotCheckBox.setChecked(data.state);
        // The checkbox is made non-focusable so that clicks on the row go to the list. Toggling is
        // then done through changeSpotCondition, not by the checkbox itself.
        spotCheckBox.setFocusable(false);
    }
    
    /**
     * タイトルの設定を行います.
     * @param v 親View
     * @param groupPosition グループのポジション
     */
    private void setTitle(View v, int groupPosition) {
        SearchCategory data = (SearchCategory) getGroup(groupPosition);
        LogWrapper.d(TAG, "setTitle:" + data.name);
        
        TextView titleTextView = (TextView) v.findViewById(R.id.categoryGroupTitle);
        titleTextView.setText(data.name);
        v.setFocusable(true);
    }
    
    /*
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        // IDs are computed from positions only, so they stay the same as long as the list's order
        // is unchanged.
        return true;
    }
    
    /*
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * 選択状況の変更を行います.
     * @param groupPosition グループのポジション
     * @param childPosition 子要素のポジション
     * @param state 選択状況
     */
    public void changeState(int groupPosition, int childPosition, boolean state) {
        LogWrapper.d(TAG, "state:" + state);
        // Positions with no child are ignored. sub_names is not refreshed here;
        // changeSearchCategory does that the next time the group row is drawn or when it is called
        // directly.
        SubSearchCategory subSearchCategory = (SubSearchCategory) getChild(groupPosition, childPosition);
        if (subSearchCategory != null) {
            subSearchCategory.state = state;
        }
    }
    
    
    /**
     * <pre>
     * 子要素を持たないタイプ（カテゴリがない場合／スポット条件）の
     * 状態を変更します.
     * </pre>
     * @param groupPosition グループのポジション
     * @param state 状態
     */
    protected void changeState(int groupPosition, boolean state) {
        LogWrapper.d(TAG, "state:" + state);
        // Sets the group's own state flag, which is used for groups without children such as spot
        // conditions.
        SearchCategory subSearchCategory = (SearchCategory) getGroup(groupPosition);
        subSearchCategory.state = state;
    }
    
    /**
     * 選択状態のサブ検索カテゴリーの識別IDを取得します.
     * @return リストにサブ検索カテゴリーの識別IDを格納したもの
     */
    public ArrayList<String> getSelectedSubSearchCategoryId() {
        // Collects the IDs of checked children in search-category groups only. For example, subs
        // [all (type 0, checked), A (checked), B (unchecked)] give just [A's id].
        ArrayList<String> ids = new ArrayList<String>();
        
        if (search_category_list != null) {
            for (SearchCategory category : search_category_list) {
                if (category.type == SearchCategory.TYPE_SEARCH_CATEGORY) {
                    if (category.sub != null) {
                        for (SubSearchCategory sub : category.sub) {
                            // 種別0（全て選択の項目）は除く
                            if (sub.type != 0) {
                                if (sub.state) {
                                    ids.add(sub.id);
                                }
                            }
                        }
                    }
                }
            }
        }
        return ids;
    }
    
    /**
     * 選択状態のスポット選択条件の識別IDを取得します.
     * @return リストにスポット選択条件の識別IDを格納したもの
     */
    public ArrayList<String> getSelectedSpotConditionId() {
        // Returns the IDs of spot-condition groups whose own state is true, in list order.
        ArrayList<String> ids = new ArrayList<String>();
        
        if (search_category_list != null) {
            for (SearchCategory category : search_category_list) {
                if (category.type == SearchCategory.TYPE_SPOT_CONDITION) {
                    if (category.state) {
                        ids.add(category.id);
                    }
                }
            }
        }
        
        return ids;
    }
    
    /**
     * 選択状態を解除する
     * サブ検索カテゴリー名文字列をクリアすること
     */
    public void clearSearchCategory() {
        if (search_category_list != null) {
            for (SearchCategory category : search_category_list) {
                if (category.type == SearchCategory.TYPE_SEARCH_CATEGORY) {
                    if (category.sub != null) {
                        // sub_names is cleared directly here instead of by calling
                        // changeSearchCategory. It is rebuilt when the row is next drawn. Groups
                        // with a null sub keep their sub_names.
                        category.sub_names = "";
                        for (SubSearchCategory sub : category.sub) {
                                sub.state = false;
                        }
                    }
                } else if (category.type == SearchCategory.TYPE_SPOT_CONDITION) {
                    category.state = false;
                }
            }
        }
    }
    
    /**
     * クリアする
     */
    public void clear() {
        
        // The stored list is the caller's own list, so this empties it for the caller too.
        // Afterwards the two getSelected methods return empty lists because of their null checks.
        if (search_category_list != null) {
            search_category_list.clear();
            search_category_list = null;
        }
        
    }
    
    /**
     * スポット条件の全選択を解除して、カテゴリの全選択を行う.
     */
    public void resetSearchCategory() {
        if (search_category_list != null) {
            for (int i = 0; i < search_category_list.size(); i++) {
                SearchCategory category = search_category_list.get(i);
                
                if (category.type == SearchCategory.TYPE_SEARCH_CATEGORY) {
                    if (category.sub != null) {
                        for (SubSearchCategory sub : category.sub) {
                                // Every child is checked, including any type 0 entry. So if such
                                // an entry exists, the following changeSearchCategory sets
                                // sub_names to that entry's name alone.
                                sub.state = true;
                        }
                        changeSearchCategory(i);
                    }
                } else if (category.type == SearchCategory.TYPE_SPOT_CONDITION) {
                    category.state = false;
                }
            }
        }
    }
    
    /**
     * 選択されたサブ検索カテゴリーの名前を連結して、グループのサブ検索カテゴリー名文字列に設定します.
     * @param groupPosition グループのポジション
     */
    public void changeSearchCategory(int groupPosition) {
        // Scans the children in order. The first checked type 0 entry ends the scan and becomes
        // the whole summary, and any names gathered before it are discarded. If no type 0 entry is
        // checked, the checked names are joined with the text_connect_string resource. Example:
        // [all (unchecked), A (checked), B (checked)] gives "A", the separator, then "B".
        SearchCategory  subSearchCategory = (SearchCategory) getGroup(groupPosition);
        
        ArrayList<String> names = new ArrayList<String>();
        
        for (SubSearchCategory subCategory: subSearchCategory.sub) {
            if (subCategory.type == 0) {
                // 全ての選択の場合はそれだけを名前として保持する
                if (subCategory.state) {
                    LogWrapper.i(TAG, "changeSearchCategory is checked(" + groupPosition + "), name:" + subCategory.name);
                    subSearchCategory.sub_names = subCategory.name;
                    LogWrapper.i(TAG, "changeSearchCategory sub_names:" + subSearchCategory.sub_names);
                    return;
                }
            } else {
                // 各項目は選択したものを連結していく
                if (subCategory.state) {
                    LogWrapper.i(TAG, "changeSearchCategory is checked(" + groupPosition + "), name:" + subCategory.name);
                    names.add(subCategory.name);
                }
            }
        }
        
        String connect = connectString(names, context.getResources().getString(R.string.text_connect_string));
        // When no child is checked, names is empty, connect is "", and the summary is cleared.
        if (connect.equals("")) {
            subSearchCategory.sub_names = "";
        } else {
            subSearchCategory.sub_names = connect;
        }
        LogWrapper.i(TAG, "changeSearchCategory End sub_names:" + subSearchCategory.sub_names);
    }
    
    /**
     * リストに格納された文字列を連結します.
     * @param names 名前が格納されたリスト
     * @param spritter 名前区切り
     * @return 連結された文字列
     */
    protected String connectString(ArrayList<String> names, String spritter) {
        // A separator is added only once ret_str is non-empty. For example, ["A", "B", "C"] with
        // separator " / " gives "A / B / C", and ["", "B"] gives "B" with no leading separator.
        String ret_str = "";
        
        for (int i = 0; i < names.size(); i++) {
            if (!ret_str.equals("")) {
                ret_str += spritter;
            }
            ret_str += names.get(i); 
        }
        LogWrapper.i(TAG, "connectString:" + ret_str);

        return ret_str;
    }
    
    /**
     * スポット選択の変更を行います.
     * @param v view
     * @param groupPosition 変更するポジション
     */
    public void changeSpotCondition(View v, int groupPosition) {
        // Flips the checkbox in the given row, then copies its new checked value into the group
        // model through changeState(int, boolean). For example, an unchecked box becomes checked,
        // and the group's state becomes true.
        CheckBox cb = (CheckBox) v.findViewById(R.id.selectCheckBox);
        if (cb != null) {
            LogWrapper.d(TAG, "changeSpotCondition is checked(" + groupPosition + "):" + cb.isChecked());
            cb.setChecked(!cb.isChecked());
        }
        
        LogWrapper.d(TAG, "changeSpotCondition is checked(" + groupPosition + "):" + cb.isChecked());
        changeState(groupPosition, cb.isChecked());
    }
}
