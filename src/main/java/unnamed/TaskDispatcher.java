/*
 * One Observer class that performs one of many small conversions chosen by mode: string checks and
 * trims, SQLite queries on the epg tables, hex formatting of bytes, HLS playlist tag matching, and
 * parsing of JSON replies into purchase quotes or package lists. dispatch handles modes 3, 9 and
 * 13 itself and sends the rest to invoke, whose single catch rethrows any Throwable unchanged, so
 * checked exceptions such as I/O errors reach the caller. The mode is fixed at construction, so
 * each instance does one job.
 */
package unnamed;

import com.example.teamplayer.data.local.entity.ChannelEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskDispatcher implements Observer {
   public final int mode;

   /**
    * This constructor selects mode 28, the purchase quote parser, whatever holder is passed.
    */
   public TaskDispatcher(ApiClientHolder apiClientHolder) {
      super();
      this.mode = 28;
   }

   @Override
   public final Object dispatch(Object input) {
      return switch (this.mode) {
         // Mode 3 tests for a non-empty string, 9 returns it trimmed, and 13 tests that it is not
         // blank.
         case 3 -> ((String) input).length() > 0;
         case 9 -> StringUtils.trim((String) input).toString();
         case 13 -> !StringUtils.isBlank((String) input);
         default -> invoke(input);
      };
   }

   private final Object invoke(Object obj) {
      try {
         switch (this.mode) {
            case 0: {
               SqlConnection it = (SqlConnection) obj;
               // Mode 0 reports whether the epg table has at least one row; the statement is
               // closed in finally even when stepping throws.
               Statement statement = it.query("SELECT EXISTS(SELECT 1 FROM epg LIMIT 1)");
               boolean hasData = false;
               try {
                  if (statement.step() && (int) statement.getLong(0) != 0) {
                     hasData = true;
                  }
                  return hasData;
               } finally {
                  statement.close();
               }
            }
            case 7: {
               PaymentSystem source = (PaymentSystem) obj;
               return source.name;
            }
            case 1: {
               SqlConnection it = (SqlConnection) obj;
               // Mode 1 asks the epg_fts full-text table to rebuild its index, using the SQLite
               // FTS special insert command.
               Statement statement = it.query("INSERT INTO epg_fts(epg_fts) VALUES('rebuild')");
               try {
                  statement.step();
               } finally {
                  statement.close();
               }
               return Unit.INSTANCE;
            }
            case 8: {
               PaymentSystem source = (PaymentSystem) obj;
               return source.url;
            }
            case 19: {
               // Modes 19 and 18 test for a positive id or count.
               ChannelEntity entity = (ChannelEntity) obj;
               return entity.id > 0L;
            }
            case 18: {
               CountHolder holder = (CountHolder) obj;
               return holder.count > 0L;
            }
            case 21: {
               // Modes 21, 26 and 27 format one byte as two lowercase hex digits; %02x prints a
               // negative Byte unsigned, so -1 becomes ff.
               byte byteArg = ((Byte) obj).byteValue();
               Object[] args = new Object[1];
               args[0] = byteArg;
               return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 26: {
               byte byteArg = ((Byte) obj).byteValue();
               Object[] args = new Object[1];
               args[0] = byteArg;
               return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 27: {
               byte byteArg = ((Byte) obj).byteValue();
               Object[] args = new Object[1];
               args[0] = byteArg;
               return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 22: {
               Map.Entry entry = (Map.Entry) obj;
               Object value = entry.getValue();
               // Mode 22 renders a preference entry as an indented "name = value" line; byte
               // arrays are listed as comma-separated numbers with no limit, other values via
               // String.valueOf.
               return "  " + ((PreferenceKey) entry.getKey()).name + " = " + (
                  value instanceof byte[] ? ArraysKt.joinToString((byte[]) value, ", ", "", "", -1, "...", null) : String.valueOf(entry.getValue()));
            }
            case 12: {
               return StringUtils.trim((String) obj).toString();
            }
            case 25: {
               ResultHolder holder = (ResultHolder) obj;
               // Modes 25 and 4 reset the holder's value to EmptyMarker.INSTANCE.
               holder.value = EmptyMarker.INSTANCE;
               return Unit.INSTANCE;
            }
            case 24: {
               HttpResponse postResult = (HttpResponse) obj;
               ResponseBody httpResponse = postResult.body;
               // Mode 24 returns the whole response body as text; a missing body ends in
               // ApiException with a service error, and an OkHttp body can be read only once.
               if (httpResponse != null) {
                  String bodyText = httpResponse.string();
                  if (bodyText != null) { return bodyText; }
               }
               throw new ApiException(new ErrorCause$ServiceError());
            }
            case 5: {
               File it = (File) obj;
               // Mode 5 resolves the canonical path, which can throw IOException, passed on by the
               // catch below.
               String fileResult = it.getCanonicalFile().getAbsolutePath();
               return new FilePath(fileResult);
            }
            case 23: {
               Node node = (Node) obj;
               // Mode 23 accepts text, tag and comment nodes only.
               return node instanceof Text || node instanceof Tag || node instanceof Comment;
            }
            case 17: {
               LabeledValue lv = (LabeledValue) obj;
               return lv.label;
            }
            case 15: {
               KeyValuePair it = (KeyValuePair) obj;
               // Mode 15 returns the parent only when it is itself a KeyValuePair, else null.
               if (it.parent instanceof KeyValuePair) { return (KeyValuePair) it.parent; } else
               { return null; }
            }
            case 6: {
               Row it = (Row) obj;
               // Mode 6 builds a NamePair from the trimmed cells at indexes 1 and 2 of the row.
               return new NamePair(StringUtils.trim((String) ((CellList) it.cells()).get(1)).toString(),
                  StringUtils.trim((String) ((CellList) it.cells()).get(2)).toString());
            }
            case 16: {
               KeyValuePair pair = (KeyValuePair) obj;
               return pair.key + "=" + pair.value;
            }
            case 4: {
               ResultHolder holder = (ResultHolder) obj;
               holder.value = EmptyMarker.INSTANCE;
               return Unit.INSTANCE;
            }
            case 2: {
               return StringUtils.trim((String) obj).toString();
            }
            case 10: {
               // Mode 10 matches lines starting with the EXT-X-MEDIA tag, case-sensitively.
               return StringsKt.startsWith((String) obj, "#EXT-X-MEDIA:", false);
            }
            case 20: {
               ChannelEntity entity = (ChannelEntity) obj;
               // Mode 20 joins id, name, favorite, number and hidden with a | separator into one
               // string.
               return CollectionUtils.join(ArrayUtils.asList(new Object[]{entity.id, entity.name, entity.favorite,
                     entity.number, entity.hidden}), "|", null, null, null, 62);
            }
            case 11: {
               // Mode 11 maps a playlist line to its tag name before the first colon: a known tag
               // is returned as is, EXT-X-KEY only when its METHOD attribute is not NONE, and
               // anything else gives null.
               String key = StringUtils.substringBefore((String) obj, ':');
               if (HlsTags.KNOWN_TAGS.contains(key)) { return key; } else {
                  if (key.equals("#EXT-X-KEY")) {
                     String paramsStr = StringUtils.substringAfter((String) obj, ':', "");
                     // Splits the attributes on commas and scans for the first one whose name
                     // before = is METHOD, ignoring case.
                     List parts = StringUtils.split(paramsStr, new char[]{',' }, 6);
                     Iterator it = parts.iterator();
                     String methodParam = null;
                     while (true) {
                        if (it.hasNext()) {
                           Object elem = it.next();
                           String paramPrefix = StringUtils.trim(
                              StringUtils.substringBefore((String) elem, '=')).toString();
                           if (!StringsKt.equals(paramPrefix, "METHOD", true)) {
                              continue;
                           }

                           methodParam = (String) elem;
                        }

                        String methodValue = null;
                        if (methodParam != null) {
                           CharSequence charSequence = StringUtils.trim(
                              StringUtils.substringAfter(methodParam, '=', ""));
                           String str1 = charSequence.toString();
                           if (str1 != null) {
                              // The value goes through unquote with a double quote and is
                              // upper-cased, so METHOD="none" also counts as NONE; a key line with
                              // no METHOD leaves methodValue null and is kept.
                              String str2 = StringUtils.unquote(str1, '\"');
                              if (str2 != null) {
                                 methodValue = str2.toUpperCase(Locale.ROOT);
                              }
                           }
                        }

                        boolean flag;
                        if (Objects.equals(methodValue, "NONE")) {
                           flag = false;
                        } else {
                           flag = true;
                        }

                        return flag ? "#EXT-X-KEY" : null;
                     }
                  } else {
                     return null;
                  }
               }
            }
            case 14: {
               return Unit.INSTANCE;
            }
            case 28: {
               // Mode 28 turns a JSON reply into a PurchaseQuote from its data object; without
               // that object the price is 0, days 0, enough true and every optional amount null.
               JSONObject dataObj = ((JSONObject) obj).optJSONObject("data");
               double priceUsd = dataObj != null ? dataObj.optDouble("priceUsd", 0.0) : 0.0;
               int days = dataObj != null ? dataObj.optInt("days", 0) : 0;
               Double currentBalance = null;
               if (dataObj != null) {
                  // NaN serves as the absent marker, so a missing or non-numeric currentBalance
                  // becomes null rather than 0.
                  double value = dataObj.optDouble("currentBalance", Double.NaN);
                  if (!Double.isNaN(value)) { currentBalance = value; }
               }
               Double finalBalance = null;
               if (dataObj != null) {
                  double value = dataObj.optDouble("finalBalance", Double.NaN);
                  if (!Double.isNaN(value)) { finalBalance = value; }
               }
               Double needAmount = null;
               if (dataObj != null) {
                  double value = dataObj.optDouble("needAmount", Double.NaN);
                  if (!Double.isNaN(value)) { needAmount = value; }
               }
               boolean enough = dataObj != null ? dataObj.optBoolean("enough", true) : true;
               Double discountPct = null;
               if (dataObj != null) {
                  double value = dataObj.optDouble("discountPct", 0.0);
                  // A discount of zero or less counts as no discount and is stored as null.
                  if (value > 0.0) { discountPct = value; }
               }
               // Dates default to an empty string when data exists, or null when it does not,
               // before normalizeDate.
               String buyFromDate = ApiClientHolder.normalizeDate(
                  dataObj != null ? dataObj.optString("buyFromDate", "") : null);
               String buyToDate = ApiClientHolder.normalizeDate(
                  dataObj != null ? dataObj.optString("buyToDate", "") : null);
               return new PurchaseQuote(priceUsd, days, currentBalance, finalBalance, needAmount, enough,
                  discountPct, buyFromDate, buyToDate, null, 512);
            }
            default: {
               // Every other mode parses the pkgs array under data into PackageInfo items whose
               // id, name and price default to 0, empty and 0.0; a missing array gives an empty
               // list.
               JSONObject dataObj = ((JSONObject) obj).optJSONObject("data");
               JSONArray pkgsJSONArray;
               if (dataObj != null && (pkgsJSONArray = dataObj.optJSONArray("pkgs")) != null) {
                  ;
               } else {
                  pkgsJSONArray = new JSONArray();
               }

               ArrayList result = new ArrayList();
               int length = pkgsJSONArray.length();
               for (int i = 0; i < length; i++) {
                  JSONObject pkgJson = pkgsJSONArray.getJSONObject(i);
                  result.add(new PackageInfo(pkgJson.optLong("packageId", 0L),
                     Objects.requireNonNull(pkgJson.optString("packageName", "")),
                     pkgJson.optDouble("packagePrice", 0.0)));
               }

               // Lists of two or more are sorted with SortComparator(10).
               if (result.size() > 1) {
                  CollectionsKt.sortWith(result, new SortComparator(10));
               }

               return result;
            }
         }
      } catch (Throwable thrown) {
         // Sends every failure out unchanged, checked ones included.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Selects any mode directly; this is how modes other than 28 are chosen.
    */
   public TaskDispatcher(int arity) {
      super();
      this.mode = arity;
   }

   // Rethrows checked exceptions unchanged without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
