/*
 * Shows one product's detail screen. It reads the goods passed in the launching intent and posts
 * its id to the goods-detail endpoint. On success it fills a two-page snap layout with a picture
 * pager, text fields and an HTML description in a WebView. Cart, buy-now and add-to-cart each
 * check login first; when logged out they open the login screen with a request code, so
 * onActivityResult can resume that same action. Add-to-cart chains into the cart-count request,
 * whose success hides the waiting dialog and updates the badge. A failed detail load swaps the
 * content for a retry page.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.BigPicVPAdapter;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.fragment.BigPicFragment;
import com.velritor.locbest.model.GoodsModel;
import com.velritor.locbest.model.ProductDetailModel;
import com.velritor.locbest.model.ShoppingCartModel;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.AddSubtracterTextView;
import com.velritor.locbest.view.snapscrollview.McoyProductContentPage;
import com.velritor.locbest.view.snapscrollview.McoyProductDetailInfoPage;
import com.velritor.locbest.view.snapscrollview.McoySnapPageLayout;
import com.velritor.locbest.view.vpi.PageIndicator;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_detail)
public class DetailActivity extends BaseActivity {
    /**
     * Snap layout holding the two pages; the error page hides it and a successful detail load
     * shows it again.
     */
    @ViewInject(R.id.flipLayout)
    private McoySnapPageLayout mcoySnapPageLayout = null;

    /**
     * These views live inside the inflated snap pages rather than the activity layout, so initView
     * looks them up by hand instead of injecting them.
     */
    private TextView productName;
    private TextView tvPrice;
    private TextView tvBrand;
    private TextView tvGoodsId;
    private TextView tvInventory;
    private TextView tvWeight;
    private TextView tvProductPrice;
    private RadioGroup detailBottom;
    private RadioButton btnDesc;
    private RadioButton btnStory;
    private ViewPager bigpicVp;
    private PageIndicator pageIndicator;
    private WebView wvDetail;
    /**
     * Badge with the cart count; hidden when logged out or when the server reports "0".
     */
    @ViewInject(R.id.cart_num_tv)
    private TextView tvCartNum;
    /**
     * Bottom action bar, hidden with the content on network error and shown after a successful
     * detail load.
     */
    @ViewInject(R.id.rl_bottom)
    private RelativeLayout rlBottom;
    /**
     * Quantity picker; its number is sent as "number" for buy and add-to-cart, and its maximum
     * comes from the stock count.
     */
    @ViewInject(R.id.detail_addsub)
    private AddSubtracterTextView addSubtracterView;

    /**
     * Retry page pieces shown by showNetErrorPage; both its button and its text retry the load.
     */
    @ViewInject(R.id.layout_empty)
    private RelativeLayout emptyLayout;
    @ViewInject(R.id.btn_empty)
    private Button btnEmpty;
    @ViewInject(R.id.tv_empty)
    private TextView emptyToast;
    @ViewInject(R.id.pic_empty)
    private ImageView emptyTv;

    /**
     * Goods passed by the caller under "goods"; its id keys every request, and its name, image and
     * price fill the buy-now order line.
     */
    private GoodsModel goodsModel;
    /**
     * Filled from the detail response; read by setDetailInfo and by the description tab.
     */
    private ProductDetailModel.Goods goodsDetail;
    private ProductDetailModel.Article articleModel;
    /**
     * Picture entries from the detail response, one pager page each.
     */
    private List<ProductDetailModel.Pictures> picList = new ArrayList<ProductDetailModel.Pictures>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContent(R.string.product_detail_title);
        // initView must run before goodsDetailRequest, because the request reads goodsModel, which
        // initView takes from the intent.
        initView();
        goodsDetailRequest();
    }

    private void initView() {
        // The top page holds the pictures and product facts, and the bottom page holds the
        // description tabs and WebView. Both are inflated here and handed to the snap layout.
        McoyProductDetailInfoPage topPage =new McoyProductDetailInfoPage(this,getLayoutInflater().inflate(R.layout.mcoy_produt_detail_layout,null));
        McoyProductContentPage bottomPage = new McoyProductContentPage(this,getLayoutInflater().inflate(R.layout.mcoy_product_content_page, null));
        mcoySnapPageLayout.setSnapPages(topPage, bottomPage);

        productName = (TextView) topPage.getRootView().findViewById(R.id.product_name);
        tvPrice = (TextView) topPage.getRootView().findViewById(R.id.tv_product_price);
        tvProductPrice = (TextView) topPage.getRootView().findViewById(R.id.product_price);
        // The price label stays invisible until the detail request succeeds.
        tvProductPrice.setVisibility(View.INVISIBLE);
        tvBrand = (TextView) topPage.getRootView().findViewById(R.id.product_brand);
        tvGoodsId = (TextView) topPage.getRootView().findViewById(R.id.product_goodsid);
        tvInventory = (TextView) topPage.getRootView().findViewById(R.id.product_inventory);
        tvWeight = (TextView) topPage.getRootView().findViewById(R.id.product_weight);
        bigpicVp = (ViewPager) topPage.getRootView().findViewById(R.id.bigpic_vp);
        pageIndicator = (PageIndicator) topPage.getRootView().findViewById(R.id.bigpic_indicator);

        detailBottom = (RadioGroup) bottomPage.getRootView().findViewById(R.id.rg_detail);
        // The listener reads btnDesc and btnStory, which are assigned only a few lines below. This
        // works because checked changes come from the user after initView has finished.
        detailBottom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Picks the HTML for the chosen tab: the description for the desc button and the
                // article content for the story button. The body stays empty when the data isn't
                // loaded yet or the id matches neither button.
                String htmlData = "";
                if (checkedId == btnDesc.getId()) {
                    if (goodsDetail != null && goodsDetail.getGoods_desc() != null) {
                        htmlData = goodsDetail.getGoods_desc();
                    } else {
                        htmlData = "";
                    }
                } else if (checkedId == btnStory.getId()) {
                    if (articleModel == null) {
                        htmlData = "";
                    } else {
                        htmlData = articleModel.getContent();
                    }
                }
                DetailActivity.this.showWebView(getHtmlData(htmlData));
            }
        });
        btnDesc = (RadioButton) bottomPage.getRootView().findViewById(R.id.btn_desc);
        btnStory = (RadioButton) bottomPage.getRootView().findViewById(R.id.btn_story);
        wvDetail = (WebView) bottomPage.getRootView().findViewById(R.id.wv_detail);
        addSubtracterView.setType(0);

        goodsModel = (GoodsModel) getIntent().getSerializableExtra("goods");
        // The badge starts hidden until a cart count arrives.
        tvCartNum.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the badge reflects cart changes made elsewhere,
        // such as in the cart screen.
        if (isLogin()) {
            getCartCountRequest();
        } else {
            tvCartNum.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.cenel_order_btn)
    public void gotoCart(View view) {
        // Logged-out users go to login with request code 1; onActivityResult opens the cart once
        // login returns RESULT_OK.
        if (isLogin()) {
            Intent intent = new Intent(DetailActivity.this, ShoppingCartActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
            intent.putExtra("gotologin", 4);
            startActivityForResult(intent, 1);
        }
    }

    @OnClick(R.id.buy_now_btn)
    public void buynow(View view) {
        // Request code 2 lets onActivityResult send the buy request after a successful login.
        if (isLogin()) {
            toBuyRequest();
        } else {
            Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
            intent.putExtra("gotologin", 4);
            startActivityForResult(intent, 2);
        }
    }

    @OnClick(R.id.addcart_btn)
    public void addCart(View view) {
        // Request code 3 resumes adding to the cart after login.
        if (isLogin()) {
            addToCartRequest();
        } else {
            Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
            intent.putExtra("gotologin", 4);
            startActivityForResult(intent, 3);
        }
    }

    @OnClick(R.id.btn_empty)
    public void btnEmpty(View v){
        // Retrying from the error page reloads the detail and refreshes the badge, the same steps
        // that onCreate and onResume take.
        goodsDetailRequest();
        if (isLogin()) {
            getCartCountRequest();
        } else {
            tvCartNum.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.tv_empty)
    public void onEmptyClick(View v){
        // Tapping the message text retries the same way as the button.
        goodsDetailRequest();
        if (isLogin()) {
            getCartCountRequest();
        } else {
            tvCartNum.setVisibility(View.GONE);
        }
    }

    /**
     * 处理详情请求
     *
     */
    private void goodsDetailRequest() {
        // The dialog is hidden in updateSuccess; on failure the error page replaces the content.
        showWaitingDialog();
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Every request here sends the same Authorization header from CommonUtils.
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("goods_id", goodsModel.getId());

        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example/api/goods_detail.php", params,
                new HttpRequestCallBack<ProductDetailModel>(this, ProductDetailModel.class) {
                    @Override
                    public void updateSuccess(ProductDetailModel model) {
                        LogUtils.d("onSuccess");
                        hideWaitingDialog();
                        tvProductPrice.setVisibility(View.VISIBLE);
                        rlBottom.setVisibility(View.VISIBLE);
                        mcoySnapPageLayout.setVisibility(View.VISIBLE);

                        emptyLayout.setVisibility(View.GONE);
                        // The response models are stored before setDetailInfo runs, because it
                        // reads goodsDetail and picList.
                        goodsDetail = model.getGoods();
                        articleModel = model.getArticle();
                        picList.addAll(model.getPictures());

                        setDetailInfo();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The error page is shown first, then the base callback's failure handling
                        // runs.
                        showNetErrorPage();
                        super.onFailure(e, s);
                    }
                });
    }

    /**
     * 马上购买
     */
    private void toBuyRequest() {
        showWaitingDialog();
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("goods_id", goodsModel.getId());
        // The user id is read from global_preference, and the quantity is sent as text, e.g. 2
        // becomes "2".
        params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
        params.addBodyParameter("number", addSubtracterView.getNum() + "");

        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example/api/to_buy.php", params,
                new HttpRequestCallBack<String>(this, String.class) {
                    @Override
                    public void updateSuccess(String result) {
                        LogUtils.d("onSuccess" + result);
                        hideWaitingDialog();
                        // On success the order screen gets a one-item list built from the intent's
                        // goods rather than the detail response. The item carries id, name, image,
                        // shop price and the chosen quantity, and the flag istobuy is set to true.
                        ArrayList<ShoppingCartModel.Goods> goodslist = new ArrayList<ShoppingCartModel.Goods>();
                        ShoppingCartModel.Goods goods = new ShoppingCartModel.Goods();
                        goods.setGoods_id(goodsModel.getId());
                        goods.setGoods_name(goodsModel.getName());
                        goods.setGoods_thumb(goodsModel.getGoods_img());
                        goods.setGoods_price(goodsModel.getShop_price());
                        goods.setGoods_number(addSubtracterView.getNum() + "");
                        goodslist.add(goods);

                        Intent intent = new Intent(DetailActivity.this, OrderConfirmActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cartlist", goodslist);
                        intent.putExtras(bundle);
                        intent.putExtra("istobuy", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                    }
                });
    }

    /**
     * 加入购物车
     */
    private void addToCartRequest(){
        showWaitingDialog();
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("goods_id", goodsModel.getId());
        params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
        params.addBodyParameter("number", addSubtracterView.getNum()+"");
        // spec is sent empty and parent as "0" with every add.
        params.addBodyParameter("spec", "");
        params.addBodyParameter("parent", "0");

        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example/api/add_to_cart.php", params,
                new HttpRequestCallBack<String>(this, String.class) {
                    @Override
                    public void updateSuccess(String result) {
                        LogUtils.d("onSuccess" + result);
                        // The waiting dialog stays up here; getCartCountRequest hides it when the
                        // new count arrives, and the badge then shows the updated total.
                        getCartCountRequest();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure hides the dialog here, since no count request follows.
                        hideWaitingDialog();
                        super.onFailure(e, s);
                    }
                });
    }
    /**
     * Fills the top page and the description from goodsDetail and picList, so it must run after
     * updateSuccess has stored both.
     */
    private void setDetailInfo() {
        bigpicVp.setId(100);
        List<Fragment> picFragList = new ArrayList<Fragment>();
        // Builds one BigPicFragment per picture URL. With three pictures the adapter gets three
        // pages, page 0 is shown and the indicator is bound to the pager. With no pictures the
        // pager gets no adapter.
        if (!picList.isEmpty()) {
            for (int i = 0; i < picList.size(); i++) {
                picFragList.add(BigPicFragment.newInstants(DetailActivity.this, picList.get(i).getImg_url()));
            }
            if (picFragList != null && !picFragList.isEmpty()) {
                bigpicVp.setAdapter(new BigPicVPAdapter(getSupportFragmentManager(),
                        picFragList));
                bigpicVp.setCurrentItem(0);
                pageIndicator.setViewPager(bigpicVp);
            }
        }
        // The description HTML is shown first, before any tab change.
        showWebView(getHtmlData(goodsDetail.getGoods_desc()));
        productName.setText(goodsDetail.getGoods_name());
        // Each label is a string resource used as a format template and filled with one detail
        // value.
        tvPrice.setText(String.format(getResources().getText(R.string.product_detail_price).toString(),goodsDetail.getShop_price()));
        tvWeight.setText(String.format(getResources().getText(R.string.product_detail_weight).toString(), goodsDetail.getGoods_weight()));
        // The brand is set only when non-empty; otherwise the label keeps its layout text.
        if (!StringUtils.isEmpty(goodsDetail.getGoods_brand())) {
            tvBrand.setText(String.format(getResources().getText(R.string.product_detail_brand).toString(),goodsDetail.getGoods_brand()));
        }
        tvGoodsId.setText(String.format(getResources().getText(R.string.product_detail_goodsid).toString(), goodsDetail.getGoods_sn()));
        tvInventory.setText(String.format(getResources().getText(R.string.product_detail_inventory).toString(),goodsDetail.getGoods_number()));
        // The stock count string, converted by StringUtils.toInt with 1 as its second argument,
        // caps the quantity picker.
        addSubtracterView.setMaxNumber(StringUtils.toInt(goodsDetail
                .getGoods_number(), 1));
    }

    /**
     * Posts the user id and expects the count back as a plain string. It shows no dialog itself
     * but hides the one its callers left open.
     */
    private void getCartCountRequest() {
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));

        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example/api/get_cart_count.php", params,
                new HttpRequestCallBack<String>(this,String.class) {
                    @Override
                    public void updateSuccess(String result) {
                        LogUtils.d("onSuccess");
                        hideWaitingDialog();
                        // "0" hides the badge; any other reply, such as "3", becomes the badge
                        // text.
                        if (result.equals("0")) {
                            tvCartNum.setVisibility(View.GONE);
                        } else {
                            tvCartNum.setText(result);
                            tvCartNum.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void showWebView(String webUrl) {

        // Renders the given markup directly instead of fetching a URL; despite its name, the
        // parameter holds HTML.
        wvDetail.loadDataWithBaseURL(null, webUrl, "text/html", "UTF-8", null);
        // The client is replaced on each call. It cancels any load that hits an SSL error and
        // returns true from shouldOverrideUrlLoading, so tapped links don't navigate inside the
        // view.
        wvDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

    }

    private String getHtmlData(String bodyHTML) {

        // Wraps a body fragment in a page whose viewport matches device width and whose images
        // shrink to fit. For example, "<p>hi</p>" becomes
        // "<html><head>…</head><body><p>hi</p></body></html>".
        String head = "<head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> "
                + "<style>img{max-width: 100%; width:auto; height:auto;}</style>"
                + "</head>";

        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the action the user tapped before logging in; any other code, or a login that
        // doesn't return RESULT_OK, does nothing.
        if (1 == requestCode && RESULT_OK == resultCode) {
            Intent intent = new Intent(DetailActivity.this, ShoppingCartActivity.class);
            startActivity(intent);
        } else if (2 == requestCode && RESULT_OK == resultCode) {
            toBuyRequest();
        } else if (3 == requestCode && RESULT_OK == resultCode) {
            addToCartRequest();
        }
    }

    /**
     * 显示网络错误页面
     */
    private void showNetErrorPage() {
        // Hides the content and action bar, then shows the empty layout with the no-network text,
        // icon and retry button.
        rlBottom.setVisibility(View.GONE);
        mcoySnapPageLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyToast.setText(getText(R.string.empty_no_net));
        emptyTv.setBackgroundResource(R.drawable.icon_no_network);
        btnEmpty.setVisibility(View.VISIBLE);
        btnEmpty.setText(getResources().getText(R.string.empty_btn_no_net));
    }
}
