/*
 * Shows category menu entries and decides what a tap does from each CategoryBean's category and
 * type. For category 1, a few type codes open fixed pages in DormeriaHtmlViewActivity or a fixed
 * type in DormeriaEBookActivity. Other category 1 entries are passed to the owning activity's
 * loadByType, and category 0 entries to its loadByPage. The list comes from setDataList and is
 * held by reference.
 */
package in.dormeria.dormeria.adpater;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dormeria.dormeria.R;
import in.dormeria.dormeria.activity.DormeriaCategoryMenuActivity;
import in.dormeria.dormeria.activity.DormeriaEBookActivity;
import in.dormeria.dormeria.activity.DormeriaHtmlViewActivity;
import in.dormeria.dormeria.model.CategoryBean;

import java.util.List;

public class DormeriaCategoryMenuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private DormeriaCategoryMenuActivity context;

    private List<CategoryBean> dataList = null;

    /**
     * Typed to DormeriaCategoryMenuActivity because taps call its loadByType and loadByPage.
     */
    public DormeriaCategoryMenuAdapter(DormeriaCategoryMenuActivity context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // setDataList must be called first; a null list throws here.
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // New rows are inflated without a parent, while recycled ones bring their holder back
            // through the view tag.
            convertView = mInflater.inflate(R.layout.adapter_dormeria_category_menu, null);

            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.iamgeView = (ImageView) convertView.findViewById(R.id.iamgeView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CategoryBean categoryBean = (CategoryBean) getItem(position);
        if (categoryBean != null) {
            holder.text1.setText(categoryBean.getName());
        }
        // Looked up on every bind and given a new listener, so a recycled row acts on the
        // CategoryBean now at this position.
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.itemLinear);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order. The specific type codes must stay ahead of the plain
                // category 1 branch below, which would otherwise catch them. For example, category
                // 1 with type "zsss" opens its page, while category 1 with any other type goes to
                // loadByType.
                if(1 == categoryBean.getCategory() && "zsss".equals(categoryBean.getType())){
                    Intent intent = new Intent(context, DormeriaHtmlViewActivity.class);
                    Bundle bundle = new Bundle();
                    // These are absolute http addresses, so DormeriaHtmlViewActivity uses them as
                    // given instead of adding its root prefix.
                    bundle.putString("url", "http://www.bookhost.example/pbook/index.html");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if(1 == categoryBean.getCategory() && "jzbz".equals(categoryBean.getType())){
                    Intent intent = new Intent(context, DormeriaHtmlViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://www.bookhost.example/jsjz.htm");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if(1 == categoryBean.getCategory() && "nbzl".equals(categoryBean.getType())){
                    Intent intent = new Intent(context, DormeriaHtmlViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://www.bookhost.example/apply.htm");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if(1 == categoryBean.getCategory() && "gybz".equals(categoryBean.getType())){
                    Intent intent = new Intent(context, DormeriaHtmlViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://www.bookhost.example/about.htm");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if(1 == categoryBean.getCategory() && "bzsm".equals(categoryBean.getType())){
                    Intent intent = new Intent(context, DormeriaHtmlViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://www.bookhost.example/sm.htm");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if(1 == categoryBean.getCategory() && "mypic".equals(categoryBean.getType())){
                    Intent intent = new Intent(context, DormeriaHtmlViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://www.bookhost.example/mypic/index.html");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else if(1 == categoryBean.getCategory() && "rdbook".equals(categoryBean.getType())){
                    // Goes to the e-book screen instead of the page viewer, and passes a fixed
                    // type rather than this entry's own.
                    Intent intent = new Intent(context, DormeriaEBookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "zjjdsrsj");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else if (1 == categoryBean.getCategory()) {
                    context.loadByType(categoryBean.getType());
                } else if (0 == categoryBean.getCategory()) {
                    context.loadByPage(categoryBean.getPage());
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView text1 ;
        ImageView iamgeView;
    }

    /**
     * Returns the held list itself, so a caller can change it and then call notifyDataSetChanged.
     */
    public List<CategoryBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<CategoryBean> dataList) {
        this.dataList = dataList;
    }
}
