/*
 * Turns JSON from purchase responses into receipt, item and retry-result objects. The
 * single-object parsers give the numeric fields the -1 sentinels when a key is missing or JSON
 * null, and leave the string fields as constructed in that case. The list parsers walk an array
 * and pass each element to a single-object parser. The retry-result parser builds two receipt
 * lists from named arrays.
 */
package com.pridalio.android.gamebase.purchase.iap.util;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPResponseJsonUtil
{
  /**
   * Value written to itemSeq when the key is missing or JSON null.
   */
  public static final long DEFAULT_ITEMSEQ_VALUE = -1L;
  /**
   * Value written to price when the key is missing or JSON null.
   */
  public static final float DEFAULT_PRICE_VALUE = -1.0F;
  
  /**
   * A null object returns a freshly constructed receipt without the -1 sentinels applied. isNull
   * is true both for a missing key and for JSON null, so get runs only when the key holds a value;
   * a non-number value throws ClassCastException out of this method. Example: {"itemSeq": 42,
   * "price": 1.99} gives itemSeq 42 and price 1.99f. {"itemSeq": 3.7} gives itemSeq 3, because
   * longValue truncates.
   */
  public static PurchasableReceipt parsePurchasableReceipt(@Nullable JSONObject object)
    throws Exception
  {
    PurchasableReceipt receipt = new PurchasableReceipt();
    if (object == null) {
      return receipt;
    }
    if (!object.isNull("itemSeq"))
    {
      Number number = (Number)object.get("itemSeq");
      if (number != null) {
        receipt.itemSeq = number.longValue();
      } else {
        receipt.itemSeq = -1L;
      }
    }
    else
    {
      receipt.itemSeq = -1L;
    }
    if (!object.isNull("price"))
    {
      Number number = (Number)object.get("price");
      if (number != null) {
        receipt.price = number.floatValue();
      } else {
        receipt.price = -1.0F;
      }
    }
    else
    {
      receipt.price = -1.0F;
    }
    // The catch covers only JSONException; a value that is not a string raises ClassCastException,
    // which propagates to the caller.
    if (!object.isNull("currency")) {
      try
      {
        receipt.currency = ((String)object.get("currency"));
      }
      catch (JSONException e) {}
    }
    if (!object.isNull("paymentSeq")) {
      try
      {
        receipt.paymentSeq = ((String)object.get("paymentSeq"));
      }
      catch (JSONException e) {}
    }
    if (!object.isNull("purchaseToken")) {
      try
      {
        receipt.purchaseToken = ((String)object.get("purchaseToken"));
      }
      catch (JSONException e) {}
    }
    return receipt;
  }
  
  /**
   * Follows the same rules as receipt parsing, but reads itemName and marketItemId in place of
   * paymentSeq and purchaseToken.
   */
  public static PurchasableItem parsePurchasableItem(@Nullable JSONObject object)
    throws Exception
  {
    PurchasableItem item = new PurchasableItem();
    if (object == null) {
      return item;
    }
    if (!object.isNull("itemSeq"))
    {
      Number number = (Number)object.get("itemSeq");
      if (number != null) {
        item.itemSeq = number.longValue();
      } else {
        item.itemSeq = -1L;
      }
    }
    else
    {
      item.itemSeq = -1L;
    }
    if (!object.isNull("price"))
    {
      Number number = (Number)object.get("price");
      if (number != null) {
        item.price = number.floatValue();
      } else {
        item.price = -1.0F;
      }
    }
    else
    {
      item.price = -1.0F;
    }
    if (!object.isNull("currency")) {
      try
      {
        item.currency = ((String)object.get("currency"));
      }
      catch (JSONException e) {}
    }
    if (!object.isNull("itemName")) {
      try
      {
        item.itemName = ((String)object.get("itemName"));
      }
      catch (JSONException e) {}
    }
    if (!object.isNull("marketItemId")) {
      try
      {
        item.marketItemId = ((String)object.get("marketItemId"));
      }
      catch (JSONException e) {}
    }
    return item;
  }
  
  /**
   * Both successList and failList must be present, since a missing key makes get throw and fails
   * the whole parse.
   */
  public static PurchasableRetryTransactionResult parsePurchasableRetryTransactionResult(JSONObject object)
    throws Exception
  {
    PurchasableRetryTransactionResult result = new PurchasableRetryTransactionResult();
    result.successList = extractPurchasableReceiptList(object, "successList");
    result.failList = extractPurchasableReceiptList(object, "failList");
    return result;
  }
  
  public static List<PurchasableReceipt> parsePurchasableReceiptList(JSONArray array)
    throws Exception
  {
    return extractPurchasableReceiptList(array);
  }
  
  public static List<PurchasableItem> parsePurchasableItemList(JSONArray array)
    throws Exception
  {
    return extractPurchasableItemList(array);
  }
  
  /**
   * Keeps the array order, and an empty array yields an empty list. Every element must be a
   * JSONObject, or the cast throws and no list is returned.
   */
  private static List<PurchasableReceipt> extractPurchasableReceiptList(JSONArray array)
    throws Exception
  {
    List<PurchasableReceipt> list = new ArrayList<>();
    int i = 0;
    while (i < array.length())
    {
      list.add(parsePurchasableReceipt((JSONObject)array.get(i)));
      i += 1;
    }
    return list;
  }
  
  private static List<PurchasableItem> extractPurchasableItemList(JSONArray array)
    throws Exception
  {
    List<PurchasableItem> list = new ArrayList<>();
    int i = 0;
    while (i < array.length())
    {
      list.add(parsePurchasableItem((JSONObject)array.get(i)));
      i += 1;
    }
    return list;
  }
  
  private static List<PurchasableReceipt> extractPurchasableReceiptList(JSONObject object, String key)
    throws Exception
  {
    List<PurchasableReceipt> list = new ArrayList<>();
    // JSONObject.get throws JSONException for a missing key, so the key must exist here; any
    // element of the array must be a JSONObject.
    JSONArray array = (JSONArray)object.get(key);
    if (array == null) {
      return list;
    }
    int i = 0;
    while (i < array.length())
    {
      list.add(parsePurchasableReceipt((JSONObject)array.get(i)));
      i += 1;
    }
    return list;
  }
}
