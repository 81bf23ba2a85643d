package base.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelix.view.CustomGridView;

/** One list row's views, kept as the row's tag; each adapter fills the fields its row layout has. */
public class ItemHolder {

    public ImageView imageOne;
    public ImageView Image1;

    public TextView textview1;
    public TextView M_time1;
    public TextView T1;
    public TextView T2;

    public RelativeLayout R1;
    public LinearLayout L1;
    public View relative_1;
    public View viewUp;
    public View viewDown;

    public CustomGridView cusgridview1;
}
