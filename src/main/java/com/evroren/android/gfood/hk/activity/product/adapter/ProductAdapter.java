/*
 * Binds a list of Product records to list rows, each showing a downloaded image with a progress
 * arc, the name, the total price, a sales count, a portion choice, a quantity, and buttons to buy,
 * share or enlarge the image. Picking a portion or a quantity changes the Product in the list
 * passed in, so the shown price and any later purchase use the new values. Buying first checks for
 * a logged-in user. It then writes to the shopping cart through ShopCartMgr on a background thread
 * and posts the result to SaveSqlHandler, which shows a toast and broadcasts that the cart
 * changed. Sharing hands a plain-text message to the system chooser.
 */
package com.evroren.android.gfood.hk.activity.product.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.personal.LoginActivity;
import com.evroren.android.gfood.hk.bean.Product;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.image.ImagePagerActivity;
import com.evroren.android.gfood.hk.ui.CustomArc;
import com.evroren.android.gfood.hk.ui.DialogBuilder;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

    /**
     * The default empty list is replaced by the constructor's argument, which is stored by
     * reference, so edits to a Product here are seen by anything else holding that list.
     */
    ArrayList<Product> productList = new ArrayList<Product>();
    Activity activity;
    LayoutInflater layoutInflater;
    String userId;
    private ProgressDialog progressDialog;
    /**
     * Points at the number field of the most recently opened quantity dialog; each opening
     * replaces it, and that dialog's minus, plus and submit handlers read it through this field.
     */
    EditText tvDialogProductNum;//选择商品数量
    /**
     * Scratch count shared by the plus and minus handlers of every quantity dialog; each click
     * reloads it from the field before changing it, so its earlier value does not matter.
     */
    int itemShopCartNum = 1;
    ShopCartMgr shopCartMgr;
    /**
     * Default title and image for sharing; the share button overwrites both with the clicked
     * product's name and large image before calling share.
     */
    String webShareTitle = "餐飲快遞到會美食服務";
    /**
     * Replaced by the constructor's webUrl argument and appended to the end of every shared
     * message.
     */
    String webShareUrl = "http://www.catering.example/share.html";
    String shareImg = "http://images.catering.example/themes/default/images/logo.gif";

    /**
     * The userId passed here is overwritten from LoginCodeUtil at the start of each purchase.
     */
    public ProductAdapter(ShopCartMgr shopCartMgr, Activity activity, String userId, ArrayList<Product> productList, String webUrl, LayoutInflater layoutInflater) {
        this.activity = activity;
        this.productList = productList;
        this.layoutInflater = layoutInflater;
        this.userId = userId;
        this.shopCartMgr = shopCartMgr;
        this.webShareUrl = webUrl;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList == null ? null : productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the product's productId rather than its position.
        return productList == null ? 0 : productList.get(position).productId;
    }

    @Override
    public View getView(final int position, View contentView, final ViewGroup parent) {
        BestFoodViewHolder holder;
        // A null view means a new row, so it is inflated and its child views are cached in a
        // holder tagged on the view; a recycled view returns its holder through getTag, which
        // avoids repeating findViewById.
        if (contentView == null) {
            contentView = layoutInflater.inflate(R.layout.item_best_food, parent,
                    false);
            holder = new BestFoodViewHolder();
            holder.tvBestFoodImage = (ImageView) contentView.findViewById(R.id.item_best_food_img);
            holder.customArc = (CustomArc) contentView.findViewById(R.id.item_best_food_progress);
            holder.tvBestFoodName = (TextView) contentView.findViewById(R.id.item_best_food_name);
            holder.tvBestFoodPrice = (TextView) contentView.findViewById(R.id.item_best_food_price);
            holder.tvBestFoodStocks = (TextView) contentView.findViewById(R.id.item_best_food_stocks);
            holder.btnBestFoodProperty = (Button) contentView.findViewById(R.id.item_best_food_property);
            holder.btnBestFoodShare = (TextView) contentView.findViewById(R.id.item_best_food_btn_share);
            holder.btnBestFoodNum = (Button) contentView.findViewById(R.id.item_best_food_btn_num);
            holder.btnBestFoodBuy = (Button) contentView.findViewById(R.id.item_best_food_btn_buy);
            contentView.setTag(holder); // 将Holder存储到convertView中
        } else {
            holder = (BestFoodViewHolder) contentView.getTag(); // 重新获取Holder
        }
        //加载图片
        StaticUtils.imageLoader.displayImage(productList.get(position).productImage,
                holder.tvBestFoodImage, StaticUtils.options,
                new SimpleImageLoadingListener() {
                    // The arc shows download progress: it is reset to 0 and shown when loading
                    // starts, and hidden on either success or failure.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.customArc.setProgress(0);
                        holder.customArc.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        holder.customArc.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        holder.customArc.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri,
                                                 View view, int current, int total) {
                        // Converts the downloaded amount to a percentage; for example, 512 of 2048
                        // gives round(25.0) = 25.
                        holder.customArc.setProgress(Math
                                .round(100.0f * current / total));
                    }
                });
        holder.tvBestFoodName.setText(productList.get(position).productName);//name
        // Shows unit price times quantity as a double; for example, 80.0 * 3 renders as "HK
        // $240.0".
        holder.tvBestFoodPrice.setText("HK $" + productList.get(position).productPrice * productList.get(position).productBuyNum);//number * price
        // The sales line is hidden when the count is zero or below, so a recycled row does not
        // keep a previous product's figure.
        if (productList.get(position).stocks > 0) {
            holder.tvBestFoodStocks.setVisibility(View.VISIBLE);
            holder.tvBestFoodStocks.setText("銷量: " + productList.get(position).stocks);//stocks
        } else {
            holder.tvBestFoodStocks.setVisibility(View.GONE);
        }
        holder.btnBestFoodProperty.setText(productList.get(position).propertySelect);//property
        holder.btnBestFoodNum.setText(productList.get(position).productBuyNum + "");//num
        //选择商品属性
        holder.btnBestFoodProperty.setOnClickListener(new View.OnClickListener() {

            // Listeners are set again on every getView call, so a recycled row acts on its current
            // position and holder rather than the ones it was first built for.
            @Override
            public void onClick(View arg0) {
                // Builds the dialog's choices from the product's parameter names, in list order.
                final String[] propertys = new String[productList.get(position).productParameterList.size()];
                for (int i = 0; i < productList.get(position).productParameterList.size(); i++) {
                    propertys[i] = productList.get(position).productParameterList.get(i).productParameterName;
                }
                // 带列表的对话框
                new DialogBuilder(activity, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5).setTitle("份量")
                        .setItems(propertys,
                                new DialogBuilder.OnDialogItemClickListener() {
                                    @Override
                                    public void onDialogItemClick(
                                            Context context,
                                            DialogBuilder dialogBuilder,
                                            Dialog dialog,
                                            int which) {
                                        // Reads the price inside "($...)" of the chosen label. For
                                        // "Large($80)", the split gives "Large" and "80)", the
                                        // last character is dropped, and "80" parses to 80.0.
                                        String s = propertys[which].split("\\(\\$")[1];
                                        double sPrice = Double.parseDouble(s.substring(0, s.length() - 1));
                                        //更改商品属性
                                        holder.btnBestFoodProperty.setText(propertys[which]);
                                        // The price text uses the new unit price times the current
                                        // quantity, and the Product then stores both the label and
                                        // the price, so later redraws and purchases use them.
                                        holder.tvBestFoodPrice.setText("HK $" + productList.get(position).productBuyNum * sPrice);
                                        productList.get(position).propertySelect = propertys[which];
                                        productList.get(position).productPrice = sPrice;
                                    }
                                })
                        .create().show();
            }
        });
        //购买商品
        holder.btnBestFoodBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                System.out.println("productId" + productList.get(position).productId + "propertySelect" + productList.get(position).propertySelect);
                // Takes the button's label, not the Product field, and keeps only the text before
                // "($"; for "Large($80)" it stores "Large". The cart lookup and the saved row both
                // use this portion name.
                String s = holder.btnBestFoodProperty.getText().toString().trim().split("\\(\\$")[0];
                productList.get(position).propertySelect = s;
                addProductToSQL(productList.get(position), productList.get(position).productBuyNum);
            }
        });
        //点击查看大图
        holder.tvBestFoodImage.setOnClickListener(new View.OnClickListener() {

            // Opens the image pager at index 0 with a one-item list holding the product's large
            // image.
            @Override
            public void onClick(View arg0) {
                ArrayList<String> imageDetailList = new ArrayList<String>();
                imageDetailList.add(productList.get(position).productBigImage);
                Intent intent = new Intent();
                intent.setClass(activity, ImagePagerActivity.class);
                intent.putExtra("image_position", 0);
                intent.putStringArrayListExtra("big_smail_images",
                        imageDetailList);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        //分享
        holder.btnBestFoodShare.setOnClickListener(new View.OnClickListener() {

            // Vibrates, then overwrites the adapter-wide share title and image with this product's
            // values before building the share text.
            @Override
            public void onClick(View arg0) {
                StaticUtils.virbate(activity);
                Log.v("ProductAdapter", productList.get(position).toString());
                webShareTitle = productList.get(position).productName;
                shareImg = productList.get(position).productBigImage;
                share(webShareTitle, shareImg);
            }
        });
        /**
         * 设置商品数量
         */
        holder.btnBestFoodNum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the quantity dialog at 4/5 of the screen width and half its height; its
                // number field is stored in the shared tvDialogProductNum field.
                final DialogBuilder dialogBuilder = new DialogBuilder(parent.getContext(), StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight / 2).setTitle("修改商品數量").setView(R.layout.dialog_change_num_dialog);
                tvDialogProductNum = (EditText) dialogBuilder.getView(R.id.dialog_num_dialog);
                Button btnDialogMinus = (Button) dialogBuilder.getView(R.id.dialog_btn_minus);
                btnDialogMinus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // an empty field is left as it is, as submit leaves it
                        if ("".equals(tvDialogProductNum.getText().toString().trim())) {
                            return;
                        }
                        // Parses the current text and lowers it by one only when it is at least 2,
                        // so minus never takes a value below 1; for example, 2 becomes 1 and 1
                        // stays 1.
                        itemShopCartNum = Integer.parseInt(tvDialogProductNum.getText() + "");
                        if (itemShopCartNum >= 2) {
                            itemShopCartNum--;
                            tvDialogProductNum.setText(itemShopCartNum + "");
                        }
                    }
                });
                Button btnDialogPlus = (Button) dialogBuilder.getView(R.id.dialog_btn_plus);
                btnDialogPlus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ("".equals(tvDialogProductNum.getText().toString().trim())) {
                            return;
                        }
                        // Plus has no upper bound here; values above 100 are rejected only on
                        // submit.
                        itemShopCartNum = Integer.parseInt(tvDialogProductNum.getText() + "");
                        itemShopCartNum++;
                        tvDialogProductNum.setText(itemShopCartNum + "");
                    }
                });
                /*默认数量*/
                final int oldNum = Integer.parseInt(holder.btnBestFoodNum.getText().toString());
                // The field starts with the row's shown quantity, selected so that typing replaces
                // it, and oldNum is kept as the value to fall back on.
                tvDialogProductNum.setText(oldNum + "");
                tvDialogProductNum.selectAll();
                dialogBuilder.setButtons(activity.getResources().getString(R.string.cancel), activity.getResources().getString(R.string.submit), new DialogBuilder.OnDialogButtonClickListener() {

                    @Override
                    public void onDialogButtonClick(Context context, DialogBuilder dialogBuilder, Dialog dialog, int dialogStyleId, int which) {
                        // The left button is cancel and only closes the dialog; the right button
                        // applies the entered number.
                        if (which == BUTTON_LEFT) {
                            dialog.cancel();
                        } else if (which == BUTTON_RIGHT) {
                            String tvNum = tvDialogProductNum.getText().toString().trim();
                            if (!"".equals(tvNum)) {
                                int tvNumber = Integer.parseInt(tvNum);
                                // Only 1 to 100 is accepted. For 150 or 0, the row text, the price
                                // and the Product go back to oldNum; an empty field changes
                                // nothing. For example, 4 with a price of 80.0 shows "HK $320.0"
                                // and stores 4.
                                if (tvNumber <= 0 || tvNumber > 100) {
                                    //恢复至原来的数量
                                    holder.btnBestFoodNum.setText(oldNum + "");
                                    holder.tvBestFoodPrice.setText("HK $" + productList.get(position).productPrice * oldNum);
                                    productList.get(position).productBuyNum = oldNum;
                                } else {
                                    holder.btnBestFoodNum.setText(tvNumber + "");
                                    holder.tvBestFoodPrice.setText("HK $" + productList.get(position).productPrice * tvNumber);
                                    productList.get(position).productBuyNum = tvNumber;
                                }
                            }
                        }
                    }
                });
                dialogBuilder.create().show();
            }
        });

        return contentView;
    }

    /**
     * 购买商品
     */
    private void addProductToSQL(final Product productSqlItem, final int buyNums) {
        // Reads the current user id on each purchase; an empty id sends the user to the login
        // screen, and nothing is saved.
        userId = LoginCodeUtil.getUser_id(activity);
        if ("".equals(userId)) {
            Intent i = new Intent(activity, LoginActivity.class);
            activity.startActivity(i);
            activity.overridePendingTransition(
                    R.anim.right_to_left_activity,
                    R.anim.left_to_left_activity);
        } else {
            // A progress dialog that cannot be cancelled covers the screen while the cart work
            // runs on a new thread.
            progressDialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.loading), false);
            progressDialog.setCancelable(false);
            new Thread() {
                public void run() {
                    try {
                        ContentValues values = new ContentValues();
                        // findProduct looks up this user, product id and portion name. A result of
                        // 0 inserts a full new row with kind 0 and person count 1. Any other
                        // result is added to buyNums and written as the new quantity; for example,
                        // a result of 2 with buyNums 3 writes 5.
                        int findResult = shopCartMgr.findProduct(userId,
                                productSqlItem.productId, productSqlItem.propertySelect);
                        int result;
                        if (findResult == 0) {
                            values.put(Product.PRODUCT_OF_USERID, userId);
                            values.put(Product.PRODUCT_NAME, productSqlItem.productName);
                            values.put(Product.PRODUCT_ID, productSqlItem.productId);
                            values.put(Product.PRODUCT_IMAGE, productSqlItem.productImage);
                            values.put(Product.PRODUCT_NO, productSqlItem.productNo);
                            values.put(Product.PRODUCT_PRICE, productSqlItem.productPrice);
                            values.put(Product.PROPERTY_SELECT, productSqlItem.propertySelect);
                            values.put(Product.PRODUCT_KIND, 0);
                            values.put(Product.PRODUCT_PERSON_NUM, 1);
                            values.put(Product.PRODUCT_BUYNUM, buyNums);
                            result = shopCartMgr.save(values);
                        } else {
                            values.put(Product.PRODUCT_BUYNUM, buyNums + findResult);
                            result = shopCartMgr.update(values, userId,
                                    productSqlItem.productId, productSqlItem.propertySelect);
                        }
                        // Packs the save or update result in what, the cart's total count in arg1
                        // and its total price in obj, then hands the message to SaveSqlHandler so
                        // the toast and broadcast happen on the handler's thread. If any step
                        // throws, the stack trace is printed, no message is sent, and the finally
                        // block still dismisses the progress dialog.
                        Message m = new Message();
                        m.what = result;
                        m.arg1 = shopCartMgr.getTotalSum(userId);
                        m.obj = shopCartMgr.getTotalPrice(userId);
                        SaveSqlHandler.sendMessage(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        progressDialog.dismiss();
                    }
                }
            }.start();
        }
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the adapter. Only
     * what is read: any positive value counts as success, and the broadcast lets listeners refresh
     * the cart total and list.
     */
    Handler SaveSqlHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what > 0) {
                Toast.makeText(activity, "成功添加到購物車中", Toast.LENGTH_SHORT).show();
                //改变购物车总数量
                activity.sendBroadcast(new Intent(BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));
            } else {
                Toast.makeText(activity, "加入購物車失敗", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Holds the child views of one row, cached on that row through setTag.
     */
    private class BestFoodViewHolder {
        ImageView tvBestFoodImage;
        CustomArc customArc;
        TextView tvBestFoodName;
        TextView tvBestFoodPrice;
        TextView tvBestFoodStocks;//销量
        Button btnBestFoodProperty;//商品属性 例：1份(HK$80)
        TextView btnBestFoodShare;//分享
        Button btnBestFoodNum;
        Button btnBestFoodBuy;

    }

    /**
     * 分享
     */
    private void share(String content, String imageUrl) {
        // Sends plain text made of the product name, its image URL, a fixed label and webShareUrl,
        // and lets the user pick the app that receives it.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content + "  " + imageUrl + "  \n餐飲快遞到會美食服務:  " + webShareUrl);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, "分享"));
    }
}
