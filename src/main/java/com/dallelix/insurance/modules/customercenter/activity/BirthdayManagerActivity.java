/*
 * Shows a list of customers with upcoming birthdays, loaded from the customer-center data source
 * and rebuilt whenever a CustomerInfoHolder event arrives on the RxBus. onCreate requests the data
 * before building the RecyclerView, so the load callback checks whether the adapter exists yet.
 * Tapping a row opens that customer's details, the back item closes the screen and the search item
 * opens customer search. Two nested classes support the list: a divider decoration that takes any
 * Drawable, and a row view that binds one CustomerBirthdayInfo to its text fields and
 * gender-specific icons.
 */
package com.dallelix.insurance.modules.customercenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.customercenter.activity.adapter.BirthdayAdapter;
import com.dallelix.insurance.modules.customercenter.data.CustomerDataSource;
import com.dallelix.insurance.modules.customercenter.event.CustomerInfoHolder;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerBirthdayInfo;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.util.ResourceHelper;
import com.dallelix.insurance.util.RxBus;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class BirthdayManagerActivity extends ActivityBase {

    RecyclerView recyclerView;
    View emptyView;
    /**
     * Replaced by the list from each successful load; the row-click listener reads this field, so
     * clicks always index into the most recently loaded list.
     */
    List<CustomerBirthdayInfo> customerList = new ArrayList<CustomerBirthdayInfo>();
    BirthdayAdapter adapter;

    ActionBarPanel.PanelAdapter leftPanel;
    ActionBarPanel.PanelAdapter rightPanel;

    CustomerDataSource dataControl;
    Activity activity;
    Subscription busSubscription;

    /**
     * Runs when the instance is created, before onCreate, so dataControl is ready by the time
     * setData is first called.
     */
    public BirthdayManagerActivity() {
        dataControl = (CustomerDataSource) HQAppManager.getModuleDataControl("customercenter");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_manager);
        activity = this;

        showActionBar(true);
        setActionBarTitle("生日管理");
        setActionBarPanel();

        // setData runs before initView, so adapter, recyclerView and emptyView are only guaranteed
        // to be set once initView has returned.
        setData();
        initView();
        // Any CustomerInfoHolder event on the bus triggers a full reload; every other BusEvent
        // type is ignored.
        busSubscription = RxBus.getInstance().toObservable().ofType(RxBus.BusEvent.class).subscribe(new rx.functions.Action1<RxBus.BusEvent>() {
            @Override
            public void call(RxBus.BusEvent busEvent) {
                if (busEvent instanceof CustomerInfoHolder) {
                    setData();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ending the subscription here stops bus events from reloading a screen that is being torn
        // down.
        if (busSubscription != null) {
            busSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    public void initView() {
        recyclerView = findViewById(R.id.birth_manager_list);
        emptyView = findViewById(R.id.curtomer_none_view);
        adapter = new BirthdayAdapter(customerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        Drawable divider = getResources().getDrawable(R.drawable.birthday_manger_divider);
        // The constructor loads the theme's listDivider, and the next line replaces it with this
        // screen's own divider drawable.
        DividerItemDecoration2 decoration  = new DividerItemDecoration2(recyclerView.getContext(),LinearLayoutManager.VERTICAL);
        decoration.divider = divider;
        recyclerView.addItemDecoration(decoration);
        adapter.setOnItemClickListener(new BirthdayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(itemView.getContext(), CustomerDetailsActivity.class);
                // The detail screen receives the customer's id and their status, which it reads as
                // "customer_type".
                intent.putExtra("customer_id",customerList.get(position).getCustomerId());
                intent.putExtra("customer_type",customerList.get(position).getStatus());
                startActivityForResult(intent, CustomerCenterActivity.REQUEST_CODE_DETAIL);
            }
        });
    }

    /**
     * Shows the progress dialog, then asks the data source for birthday customers; the callback
     * hides the dialog and, on resultCode 0, hands the new list to the adapter and shows the list,
     * or shows the empty view for any other code.
     */
    public void setData() {
        showProgressDialog(true);
        dataControl.loadBirthdayCustomers(new ModuleResultCallback() {
            @Override
            public void onResult(int resultCode, String message, Object userData, Object argument) {
                showProgressDialog(false);
                // 0 is the only success code; userData is then cast to a list of
                // CustomerBirthdayInfo without a check.
                if (resultCode == 0) {
                    customerList= (List<CustomerBirthdayInfo>) userData;
                    // TODO: 如果customerList为空，则显示没有数据的提示信息页面
                    if (adapter != null ) {
                        adapter.setCustomers(customerList);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean isCancelled() {
                // Reports whether the activity has been destroyed, through the callback's
                // isCancelled hook.
                return isActivityDestroyed();
            }
        });
    }

    /**
     * Builds one item per side, so position 0 is the only index the click listener checks: left
     * closes this activity, right opens CustomerSearchActivity.
     */
    public void setActionBarPanel() {
        leftPanel = new ActionBarPanel.PanelAdapter(BirthdayManagerActivity.this, ActionBarPanel.PanelType.LEFT);
        rightPanel = new ActionBarPanel.PanelAdapter(BirthdayManagerActivity.this, ActionBarPanel.PanelType.RIGHT);

        Drawable left = getResources().getDrawable(R.mipmap.icon_back);
        Drawable right = getResources().getDrawable(R.mipmap.icon_me_bur_search);
        leftPanel.addItem(left, "返回");
        leftPanel.setItemVisible(0, true);

        rightPanel.addItem(right, null);
        rightPanel.setItemVisible(0, true);

        setActionBarPanel(leftPanel, rightPanel, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                if (panelType == ActionBarPanel.PanelType.LEFT) {
                    if (position == 0) {
                        ((Activity) activity).finish();
                    }
                } else if (panelType == ActionBarPanel.PanelType.RIGHT) {
                    if (position == 0) {
                        Intent intent = new Intent(BirthdayManagerActivity.this, CustomerSearchActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    //可自定义分割线Drawable的DividerItemDecoration
    public static class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

        /**
         * Theme attribute that supplies the default divider before a custom one is set.
         */
        private static final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };

        private Drawable divider;

        private int orientation;

        public DividerItemDecoration2(Context context, int orientation) {
            final TypedArray a = context.obtainStyledAttributes(ATTRS);
            divider = a.getDrawable(0);
            a.recycle();
            setOrientation(orientation);
        }

        /**
         * Accepts only LinearLayoutManager.HORIZONTAL or VERTICAL; any other value throws
         * IllegalArgumentException.
         */
        public void setOrientation(int orientation) {
            if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
                throw new IllegalArgumentException("invalid orientation");
            }
            this.orientation = orientation;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        /**
         * Draws one divider under each visible child, spanning the parent's width inside its left
         * and right padding. Example: a child whose bottom is at 200 with bottomMargin 0, and a
         * divider 2px tall, gives bounds top 200 and bottom 202.
         */
        public void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView tempView = new RecyclerView(parent.getContext());

                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        /**
         * Draws one divider to the right of each visible child, spanning the parent's height
         * inside its top and bottom padding, with the divider's intrinsic width.
         */
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right =
                        left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        /**
         * Reserves exactly the divider's intrinsic height below each item, or its intrinsic width
         * to the right of each item, so the drawing methods paint into that gap and never over a
         * neighbouring item.
         */
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition,
                                   RecyclerView parent) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }
    }

    /**
     * Row view that inflates its own layout into itself, so both constructors end up with the same
     * child views.
     */
    public static class BirthdayManagerItem extends ConstraintLayout {
        private TextView nameView;
        private ImageView headerImage;
        private TextView ageView;
        private TextView phoneView;
        private TextView birthdayView;
        private TextView leftDaysView;
        private CustomerBirthdayInfo customer;

        public BirthdayManagerItem(Context context) {
            super(context);
            initViews(context);
        }

        public BirthdayManagerItem(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        private void initViews(Context context) {
            ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_birthday_manager, this);
            nameView = findViewById(R.id.user_name);
            ageView = findViewById(R.id.user_age);
            headerImage = findViewById(R.id.headerImage);
            phoneView = findViewById(R.id.user_phone);
            birthdayView = findViewById(R.id.user_birthday);
            leftDaysView = findViewById(R.id.user_birthday_end);
        }

        /**
         * Keeps the customer so that bindCustomer can read it; a null customer leaves the current
         * text and icons unchanged.
         */
        public void setCustomer(CustomerBirthdayInfo customer) {
            this.customer = customer;
            bindCustomer();
        }

        private void bindCustomer() {
            if (customer == null) {
                return;
            }
            nameView.setText(customer.getName());
            Drawable customerTypeIcon = ResourceHelper.getCachedDrawable(customer.getStatus());
            int drawableSize = getResources().getDimensionPixelSize(R.dimen.birthday_manager_item_customer_type_size);
            // setCompoundDrawables draws using the bounds as they stand, so each icon is sized
            // explicitly before it is attached.
            customerTypeIcon.setBounds(0, 0, drawableSize, drawableSize);
            nameView.setCompoundDrawables(null, null, customerTypeIcon, null);
            ageView.setText(getResources().getString(R.string.birthday_manager_item_age_format, customer.getAge()));

            int tsize = (int) getResources().getDimension(R.dimen.birthday_manager_item_text_size_small);
            Drawable ageBack;
            Drawable genderIcon;
            String gender = customer.getGenderCode();
            // Only the exact code "M" chooses the blue background and male icons; any other value,
            // null included, chooses the pink background and female icons.
            if ("M".equals(gender)) {
                ageBack = getResources().getDrawable(R.drawable.blue_light_solid_3);
                genderIcon = getResources().getDrawable(R.mipmap.icon_birthday_user_bir_man);
                headerImage.setImageResource(R.mipmap.icon_birthday_manager_default_head_male);
            } else {
                ageBack = getResources().getDrawable(R.drawable.pink_solid_3);
                genderIcon = getResources().getDrawable(R.mipmap.icon_user_bir_woman);
                headerImage.setImageResource(R.mipmap.icon_birthday_manager_default_head_female);
            }
            ageView.setBackground(ageBack);
            genderIcon.setBounds(0, 0, tsize, tsize);
            ageView.setCompoundDrawables(genderIcon, null, null, null);
            int padding = getResources().getDimensionPixelSize(R.dimen.birthday_manager_item_text_padding);
            ageView.setPadding(padding, 0, padding, 0);

            phoneView.setText(customer.getMobile());
            birthdayView.setText(customer.getBirthdayStr());
// The left-days string must be a decimal integer, or Integer.parseInt throws
// NumberFormatException.
int i=Integer.parseInt(customer.getLeftDays());
            // Example: "5" displays the left-days format filled with "5", while "0" or any
            // negative number displays the today's-birthday text.
            if (i > 0) {
                leftDaysView.setText(getResources().getString(R.string.birthday_manager_item_left_days_format, customer.getLeftDays()));
            } else {
                leftDaysView.setText(R.string.birthday_manager_item_today_birthday);
            }
        }
    }
}
