/*
 * Shows the signed-in user's shopping cart as a list. A worker thread reads the lines, item count
 * and total price from ShopCartMgr and signals a main-thread Handler, which calls showNoneCart to
 * choose between the empty-state views and the adapter-backed list. Each row offers a quantity
 * dialog and a delete link; these call updateShopCart or removeItemView, which write to the store,
 * reread the list and totals on a thread, and post them to updateRightCartHandler. Those threads
 * write the fields cartSum, cartTotalPrice and shopCartList, and the main thread reads them. A
 * receiver registered in onCreate and unregistered in onDestroy closes the screen once an order is
 * submitted.
 */
package com.evroren.android.gfood.hk.activity.cart;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.Product;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.ui.CustomArc;
import com.evroren.android.gfood.hk.ui.DialogBuilder;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ShopCartActivity extends ListActivity implements View.OnClickListener
{

	/**
	 * Empty-state text; it is visible only while cartSum is 0.
	 */
	TextView shopCartNone;
	Button shopcartGoShopping;
	TextView shopcartSubtotal;
	private ProgressDialog progressDialog;
	ShopCartMgr shopCartMgr;
	/**
	 * Total item count from getTotalSum. showNoneCart uses this value, not the list size, to
	 * decide whether the cart is empty.
	 */
	int cartSum;
	double cartTotalPrice;
	/**
	 * Read in initViews. removeItemView and updateShopCart read it again from LoginCodeUtil when
	 * it is an empty string.
	 */
	String userId;
	/**
	 * Starts as an empty list, so getCount and the next-button size check work before the first
	 * load returns. It is replaced as a whole after each load, never edited in place.
	 */
	ArrayList<Product> shopCartList = new ArrayList<Product>();
	/**
	 * Created on the first non-empty result and reused after that.
	 */
	ShopCartListAdapter shopCartListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_shopcart_list);
		initViews();
		// Pairs with the unregisterReceiver call in onDestroy. Any broadcast of this action closes
		// this screen along with the others.
		registerReceiver(submit_order_ok_finish_all_activity, new IntentFilter(
				BroadcastReceiverUtils.SUBMIT_ORDER_OK_FINISH_ALL_ACTIVITY));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(submit_order_ok_finish_all_activity);
	}

	private void initViews()
	{
		// The adapter later reads StaticUtils.imageLoader and options, and the quantity dialog
		// reads sysWidth and sysHeight. These calls run before any of that.
		StaticUtils.getScreen(ShopCartActivity.this);
		StaticUtils.getImageLoader();
		StaticUtils.getDisplayImageOptions();
		shopCartMgr = new ShopCartMgr(ShopCartActivity.this);
		userId = LoginCodeUtil.getUser_id(ShopCartActivity.this);
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.public_head_tv)).setText("購物車");
		shopCartNone = (TextView) findViewById(R.id.shopcart_none);
		shopcartGoShopping = (Button) findViewById(R.id.shopcart_go_shopping);
		shopcartGoShopping.setOnClickListener(this);
		shopcartSubtotal = (TextView) findViewById(R.id.shopcart_subtotal);
		findViewById(R.id.shopcart_go_btn_next).setOnClickListener(this);
		// Must come after the views are found, because the handler it triggers sets their
		// visibility and text.
		getShopCartList();

	}

	private void getShopCartList()
	{
		// A non-cancelable dialog blocks input while the thread reads the store. The finally block
		// dismisses it even when a read throws.
		progressDialog = ProgressDialog.show(ShopCartActivity.this, "",
				getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		new Thread()
		{
			public void run()
			{
				try
				{
					// All three results go into fields rather than into the message. The handler
					// below only needs the signal.
					shopCartList = shopCartMgr.getAllShopCart(userId);
					cartSum = shopCartMgr.getTotalSum(userId);
					cartTotalPrice = shopCartMgr.getTotalPrice(userId);
					// If any read throws, this message is never sent, so the screen keeps its
					// earlier state and only the dialog closes.
					getAllShopCartHandler.sendMessage(new Message());
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					progressDialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs where views may
	 * be changed.
	 */
	Handler getAllShopCartHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			showNoneCart();
		};
	};

	private void showNoneCart()
	{
		// An empty cart shows the empty-state views and a plain 0 subtotal. An adapter already
		// created is notified, so the rows of the deleted lines go.
		if (cartSum == 0)
		{
			shopCartNone.setVisibility(View.VISIBLE);
			shopcartGoShopping.setVisibility(View.VISIBLE);
			shopcartSubtotal.setText(getResources().getString(R.string.total) + ": " + 0);
			if (shopCartListAdapter != null)
			{
				shopCartListAdapter.notifyDataSetChanged();
			}
		} else
		{
			shopCartNone.setVisibility(View.GONE);
			shopcartGoShopping.setVisibility(View.GONE);
			// If cartSum is non-zero but the list is empty, a plain 0 is shown instead of the
			// formatted line.
			if (shopCartList.size() > 0)
			{
				String str = getResources().getString(R.string.total) + ":"
						+ "<font color='#E5A81B'>" + "HKD"
						+ StaticUtils.getDoubleToFormatString(cartTotalPrice)
						+ "</font>"
						+ "&nbsp;&nbsp;&nbsp;"
						+ "数量: <font color='#E5A81B'>" + cartSum + "</font>";
				// fromHtml turns the font tags into coloured spans. For example, cartSum 3 shows
				// "数量:" followed by 3 in the accent colour after the HKD price.
				shopcartSubtotal.setText(Html.fromHtml(str));
			} else
			{
				shopcartSubtotal.setText(getResources().getString(
						R.string.total)
						+ ": "
						+ 0);
			}
			if (shopCartListAdapter != null)
			{
				shopCartListAdapter.notifyDataSetChanged();
			} else
			{
				// The adapter reads the shopCartList field on every call. After this first attach,
				// reassigning the field and notifying is enough to show new data.
				shopCartListAdapter = new ShopCartListAdapter();
				setListAdapter(shopCartListAdapter);
			}

		}
	}

	/**
	 * Takes the row's sqlId, not its productId, as the key to delete.
	 */
	private void removeItemView(final int shopCartId)
	{
		if ("".equals(userId))
		{
			userId = LoginCodeUtil.getUser_id(ShopCartActivity.this);
		}
		progressDialog = ProgressDialog.show(ShopCartActivity.this, "",
				getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		new Thread()
		{
			public void run()
			{
				try
				{
					// The returned count becomes msg.what. The whole list and both totals are then
					// reread, so the screen matches the store rather than patching one row.
					int result = shopCartMgr.delete(userId, shopCartId);
					ArrayList<Product> list = shopCartMgr.getAllShopCart(userId);
					cartSum = shopCartMgr.getTotalSum(userId);
					cartTotalPrice = shopCartMgr.getTotalPrice(userId);
					Message message = new Message();
					message.what = result;
					// The new list travels in obj and is assigned to the field on the main thread
					// by the handler.
					message.obj = list;
					updateRightCartHandler.sendMessage(message);
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					progressDialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * A row is keyed by product id together with its property selection, so the same product with
	 * another selection is a separate line.
	 */
	private void updateShopCart(final int ProductId, final String PropertySelect,
			final int Number)
	{
		if ("".equals(userId))
		{
			userId = LoginCodeUtil.getUser_id(ShopCartActivity.this);
		}
		progressDialog = ProgressDialog.show(ShopCartActivity.this, "",
				getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		new Thread()
		{
			public void run()
			{
				try
				{
					ContentValues cv = new ContentValues();
					// Only the buy-number column is written; other columns of the row are left
					// unchanged.
					cv.put(Product.PRODUCT_BUYNUM, Number);
					int result = shopCartMgr.update(cv, userId, ProductId, PropertySelect);
					ArrayList<Product> list = shopCartMgr.getAllShopCart(userId);
					cartSum = shopCartMgr.getTotalSum(userId);
					cartTotalPrice = shopCartMgr.getTotalPrice(userId);
					Message message = new Message();
					message.what = result;
					message.obj = list;
					updateRightCartHandler.sendMessage(message);
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					progressDialog.dismiss();
				}
			};
		}.start();
	}

	/**
	 * Shared by the delete and quantity paths, which both post a row count and a fresh list.
	 */
	Handler updateRightCartHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Only a positive row count from update or delete refreshes the screen and tells other
			// screens to reload the cart. A result of 0 leaves the list and subtotal as they were.
			// The adapter's list is swapped here on the main thread, just before it is notified.
			if (msg.what > 0)
			{
				shopCartList = (ArrayList<Product>) msg.obj;
				showNoneCart();
				sendBroadcast(new Intent(
						BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));
			}
		};
	};

	BroadcastReceiver submit_order_ok_finish_all_activity = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
	};

	/**
	 * Binds one row per cart line, with an image progress arc, name, line total, selected
	 * property, quantity button and delete link.
	 */
	private class ShopCartListAdapter extends BaseAdapter
	{
		/**
		 * Holds the row bound most recently and is overwritten by each getView. The click
		 * listeners below look rows up by position instead.
		 */
		Product product = new Product();

		@Override
		public int getCount()
		{
			return shopCartList == null ? 0 : shopCartList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return shopCartList == null ? null : shopCartList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Two lines of the same product with different selections return the same id here.
			return shopCartList == null ? 0 : shopCartList.get(position).productId;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			final ShopCartHolder shopCartHolder;
			// A new row view is inflated and its children cached in a holder only when no recycled
			// view is given. Recycled views reuse the holder stored in their tag.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.item_shopcart_list,
						parent, false);
				shopCartHolder = new ShopCartHolder();
				shopCartHolder.itemShopCartImage = (ImageView) convertView
						.findViewById(R.id.item_shopcart_img);
				shopCartHolder.itemShopCartCustomArc = (CustomArc) convertView
						.findViewById(R.id.item_shopcart_progress);
				shopCartHolder.itemShopCartName = (TextView) convertView
						.findViewById(R.id.item_shopcart_name);
				shopCartHolder.itemShopCartUnitPrice = (TextView) convertView
						.findViewById(R.id.item_shopcart_unitprice);
				shopCartHolder.itemShopcartPropertySelect = (TextView) convertView
						.findViewById(R.id.item_shopcart_propertySelect);
				shopCartHolder.itemShopCartNum = (Button) convertView
						.findViewById(R.id.item_shopcart_num);
				shopCartHolder.itemShopCartDelete = (TextView) convertView
						.findViewById(R.id.item_shopcart_delete);
				convertView.setTag(shopCartHolder);
			} else
			{
				shopCartHolder = (ShopCartHolder) convertView.getTag();
			}
			// Recycled views keep old content, so every child is set again below.
			product = shopCartList.get(position);
			// The arc is reset to 0 and shown when a load starts, and hidden when the load fails
			// or completes.
			StaticUtils.imageLoader.displayImage(product.productImage,
					shopCartHolder.itemShopCartImage, StaticUtils.options,
					new SimpleImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							shopCartHolder.itemShopCartCustomArc.setProgress(0);
							shopCartHolder.itemShopCartCustomArc.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason)
						{
							shopCartHolder.itemShopCartCustomArc.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage)
						{
							shopCartHolder.itemShopCartCustomArc.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener()
					{
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total)
						{
							// Converts bytes into a percentage. For example, 512 of 2048 gives 25.
							shopCartHolder.itemShopCartCustomArc.setProgress(Math
									.round(100.0f * current / total));
						}
					});
			shopCartHolder.itemShopCartName.setText(product.productName);
			// Shows the line total, which is unit price times quantity. For example, 12.5 × 3
			// gives 37.5 before formatting.
			shopCartHolder.itemShopCartUnitPrice.setText("HKD"
					+ StaticUtils.getDoubleToFormatString(product.productPrice
							* product.productBuyNum));
			shopCartHolder.itemShopcartPropertySelect.setText(product.propertySelect);
			shopCartHolder.itemShopCartNum.setText(product.productBuyNum + "");
			shopCartHolder.itemShopCartNum.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					StaticUtils.getScreen(ShopCartActivity.this);
					// The dialog is four fifths of the screen wide and half its height. For
					// example, on 1080×1920 it is 864×960.
					DialogBuilder dialogBuilder = new DialogBuilder(parent.getContext(),
							StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight / 2)
							.setTitle("修改商品數量")
							.setView(R.layout.dialog_change_num_dialog);
					// Stored in an activity field, so it points at the field of the dialog opened
					// most recently.
					tvProductNum = (EditText) dialogBuilder.getView(R.id.dialog_num_dialog);
					Button minus = (Button) dialogBuilder
							.getView(R.id.dialog_btn_minus);
					minus.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// An empty or too long field is left as it is.
							try
							{
								itemShopCartNum = Integer.parseInt(tvProductNum.getText() + "");
							} catch (NumberFormatException e)
							{
								return;
							}
							// The minus button stops at 1, so a value of 1 stays 1.
							if (itemShopCartNum >= 2)
							{
								itemShopCartNum -= 1;
								tvProductNum.setText(itemShopCartNum + "");
							}
						}
					});
					Button plus = (Button) dialogBuilder.getView(R.id.dialog_btn_plus);
					plus.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								itemShopCartNum = Integer.parseInt(tvProductNum.getText() + "");
							} catch (NumberFormatException e)
							{
								return;
							}
							// The plus button has no upper bound. The submit button later rejects
							// values above 100.
							itemShopCartNum += 1;
							tvProductNum.setText(itemShopCartNum + "");
						}
					});
					// The starting value is taken from the row's quantity button text, not from
					// the product list.
					final int oldNum = Integer.parseInt(shopCartHolder.itemShopCartNum.getText()
							.toString());
					tvProductNum.setText(oldNum + "");
					// Selecting the text means a typed number replaces it instead of being
					// appended.
					tvProductNum.selectAll();
					dialogBuilder.setButtons(
							getResources().getString(R.string.cancel),
							getResources().getString(R.string.submit),
							new DialogBuilder.OnDialogButtonClickListener()
							{
								@Override
								public void onDialogButtonClick(final Context context,
										final DialogBuilder builder, final Dialog dialog,
										final int dialogId, final int which)
								{
									switch (which)
									{
										// Case 0 closes the dialog without changes, and case 1
										// applies the entered number.
										case 0:
											dialog.cancel();
											break;
										case 1 :
											String tvNum = tvProductNum.getText().toString()
													.trim();
											// A blank field leaves the row and the store
											// untouched.
											if (!"".equals(tvNum))
											{
												int tvNumber = 0;
												try
												{
													tvNumber = Integer.parseInt(tvNum);
												} catch (NumberFormatException e)
												{
													// Too long for an int: put back as below.
												}
												// Only values from 1 to 100 are applied. For
												// example, 0, 101 or a number too long to parse
												// (left at 0) all restore oldNum.
												if (tvNumber > 0 && tvNumber <= 100)
												{
													// The row shows the new number at once, before the
													// store is written. The handler redraws from the
													// store only if the update reports changed rows.
													shopCartHolder.itemShopCartNum.setText(tvNumber
															+ "");
													// After an edit, the line total is formatted as
													// when binding.
													shopCartHolder.itemShopCartUnitPrice
															.setText("HKD"
																	+ StaticUtils.getDoubleToFormatString(shopCartList.get(position).productPrice
																	* tvNumber));
													updateShopCart(
															shopCartList.get(position).productId,
															shopCartList.get(position).propertySelect,
															tvNumber);

												} else
												{
													shopCartHolder.itemShopCartNum.setText(oldNum
															+ "");
													shopCartHolder.itemShopCartUnitPrice
															.setText("HKD"
																	+ StaticUtils.getDoubleToFormatString(shopCartList.get(position).productPrice
																	* oldNum));
												}

											}
											break;

									}
								}
							});
					dialogBuilder.create().show();
				}
			});

			shopCartHolder.itemShopCartDelete
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							removeItemView(shopCartList.get(position).sqlId);
						}
					});
			return convertView;

		}
	}

	/**
	 * Caches one row's child views in the row view's tag, so rebinding skips findViewById.
	 */
	private class ShopCartHolder
	{
		ImageView itemShopCartImage;
		CustomArc itemShopCartCustomArc;
		TextView itemShopCartName;
		TextView itemShopCartUnitPrice;
		TextView itemShopcartPropertySelect;
		Button itemShopCartNum;
		TextView itemShopCartDelete;
	}

	/**
	 * A static field, so it is shared by every instance. It holds the last value parsed by the
	 * plus or minus buttons.
	 */
	public static int itemShopCartNum = 1;
	EditText tvProductNum;

	@Override
	public void onClick(View v)
	{
		// The header back button and the go-shopping button both close the screen with the
		// slide-back animation.
		if (v.getId() == R.id.shopcart_go_shopping
				|| v.getId() == R.id.public_head_btn_left)
		{
			finish();
			overridePendingTransition(R.anim.left_to_right_activity,
					R.anim.right_to_right_activity);
		}
		else if (v.getId() == R.id.shopcart_go_btn_next)
		{
			// This check uses the list size, not cartSum, before moving on to shipping.
			if (shopCartList.size() == 0)
			{
				Toast.makeText(ShopCartActivity.this,
						getResources().getString(R.string.shopping_cart_none),
						Toast.LENGTH_SHORT).show();
			} else
			{
				startActivity(new Intent(ShopCartActivity.this,
						ShippingAddressActivity.class));
				overridePendingTransition(R.anim.right_to_left_activity,
						R.anim.left_to_left_activity);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Matches the header back button, so the system back key closes with the same animation.
		finish();
		overridePendingTransition(R.anim.left_to_right_activity,
				R.anim.right_to_right_activity);
	}

}
