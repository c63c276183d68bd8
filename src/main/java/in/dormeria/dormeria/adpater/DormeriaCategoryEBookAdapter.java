/*
 * Binds a list of Lection rows, each showing its title parsed as HTML, and turns a tap into
 * navigation. Page addresses open DormeriaHtmlViewActivity; any other value opens
 * DormeriaEBookListActivity with that value as its type. The list comes from setDataList and is
 * kept by reference, so its owner changes it and then calls notifyDataSetChanged.
 */
package in.dormeria.dormeria.adpater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dormeria.dormeria.R;
import in.dormeria.dormeria.activity.DormeriaEBookListActivity;
import in.dormeria.dormeria.activity.DormeriaHtmlViewActivity;
import in.dormeria.dormeria.model.Lection;

import java.util.List;

public class DormeriaCategoryEBookAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<Lection> dataList = null;

    private boolean isEBook = false;

    private int cureentPage = 0;

    public DormeriaCategoryEBookAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }
    public void setCureentPage(int cureentPage){
        this.cureentPage = cureentPage;
    }
    public void isEBook(boolean isEBook) {
        this.isEBook = isEBook;
    }

    /**
     * Must be called before the list view asks for rows, since getCount reads dataList directly.
     */
    public void setDataList(List<Lection> dataList) {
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
        // The position itself serves as the row id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row gets back the TextView found when it was first inflated, kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_dormeria_category_ebook, null);

            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.itemLinear = (LinearLayout) convertView.findViewById(R.id.itemLinear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Lection lection = (Lection) getItem(position);
        if (lection != null) {
            // Html.fromHtml renders markup in the title, so a title like "a<b>b</b>" shows the
            // second b in bold.
            holder.text1.setText(Html.fromHtml(lection.getTitle()));
        }

        // The listener is replaced on every bind, so a recycled row opens the lection now at this
        // position, not the one it showed before.
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.itemLinear);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HTML pages open in the viewer, anything else is a sub-list
                if (lection.getUrl().endsWith("html") || lection.getUrl().endsWith(".htm")) {
                    // For example, "a/b.html" and "c.htm" come here. The url is sent as both "url"
                    // and "path", and the viewer adds its root prefix unless the url starts with
                    // "http".
                    Intent intent = new Intent(context, DormeriaHtmlViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", lection.getUrl());
                    bundle.putString("path", lection.getUrl());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    // A url such as "novels" ends up here and becomes the list screen's "type".
                    Intent intent2 = new Intent(context, DormeriaEBookListActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("type", lection.getUrl());
                    intent2.putExtras(bundle2);
                    context.startActivity(intent2);
                }
            }
        });
        return convertView;
    }


    private static class ViewHolder {
        TextView text1;
        LinearLayout itemLinear;
    }
}
