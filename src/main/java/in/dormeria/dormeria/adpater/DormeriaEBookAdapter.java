/*
 * Backs the side menu of DormeriaEBookActivity. Each row shows one CategoryBean's name, and a tap
 * hands the entry back to that activity: loadByType for a category 1 entry and loadByPage for a
 * category 0 entry. The activity passed to the constructor is both the inflater's context and the
 * target of those calls. setDataList must run before the list first asks for its count, since
 * getCount reads dataList without a null check.
 */
package in.dormeria.dormeria.adpater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.dormeria.dormeria.R;
import in.dormeria.dormeria.activity.DormeriaEBookActivity;
import in.dormeria.dormeria.model.CategoryBean;

import java.util.List;

/**
 * The e-book side menu. A tap on a category-1 entry loads that type, on a category-0 entry that
 * page.
 */
public class DormeriaEBookAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private DormeriaEBookActivity context;
    private List<CategoryBean> dataList = null;

    public DormeriaEBookAdapter(DormeriaEBookActivity context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setDataList(List<CategoryBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return dataList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_dormeria_category_menu, null);
        }
        final CategoryBean categoryBean = (CategoryBean) getItem(position);
        ((TextView) convertView.findViewById(R.id.text1)).setText(categoryBean.getName());
        // The listener is set on every call because a recycled row may still carry another entry's
        // listener; the closure captures this position's bean.
        convertView.findViewById(R.id.itemLinear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other category value makes the tap do nothing.
                if (1 == categoryBean.getCategory()) {
                    context.loadByType(categoryBean.getType());
                } else if (0 == categoryBean.getCategory()) {
                    context.loadByPage(categoryBean.getPage());
                }
            }
        });
        return convertView;
    }
}
