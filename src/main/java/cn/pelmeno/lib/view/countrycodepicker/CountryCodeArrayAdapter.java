/*
 * Supplies rows for a country list, each with a flag, a country name and a phone code, and reads
 * its display options from the owning CountryCodePicker at bind time. getView reuses recycled rows
 * through a ViewHolder cached in the view tag and passes each item to bindView. bindView renders a
 * null item as a divider and fills in the country fields otherwise. Because rows are recycled, it
 * resets the visibility of every part on each call.
 */
package cn.pelmeno.lib.view.countrycodepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import cn.pelmeno.app.R;

import java.util.List;
import java.util.Locale;

/**
 * array adapter for list of countries
 */

public class CountryCodeArrayAdapter extends ArrayAdapter<Country> {

    /**
     * Resource 0 is passed because getView inflates its own row layout. The language is captured
     * once here, so a later locale change does not reach this adapter.
     */
    CountryCodeArrayAdapter(Context context, List<Country> objects, CountryCodePicker ccp) {
        super(context, 0, objects);
        this.picker = ccp;
        language = Locale.getDefault().getLanguage();
    }

    private String language;

    /**
     * Pairs the captured language with a country code, e.g. language "fr" and code "JP" give
     * locale fr_JP.
     */
    private Locale createLocale(String code) {
        return new Locale(language, code);
    }

    private final CountryCodePicker picker;

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        final Country data = getItem(position);
        ViewHolder holder;
        // A new row is inflated and its child views looked up once; recycled rows take the cached
        // holder from their tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.country_code_picker_item_country, parent, false);
            holder.countryItemLayout = convertView.findViewById(R.id.item_country_rly);
            holder.countryNameText = convertView.findViewById(R.id.country_name_tv);
            holder.codeText = convertView.findViewById(R.id.code_tv);
            holder.flagImage = convertView.findViewById(R.id.flag_imv);
            holder.flagHolder = convertView.findViewById(R.id.flag_holder_lly);
            holder.dividerView = convertView.findViewById(R.id.preference_divider_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(data, holder);
        return convertView;
    }

    /**
     * bind views for each country item
     *
     * @param data               country object
     * @param holder             view holder for recycling
     */
    @UiThread
    @SuppressLint("SetTextI18n")
    private void bindView(Country data, ViewHolder holder) {
        // A null item becomes a separator row in which only the divider shows.
        if (null == data) {
            holder.dividerView.setVisibility(View.VISIBLE);

            holder.countryNameText.setVisibility(View.GONE);
            holder.codeText.setVisibility(View.GONE);

            holder.flagHolder.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.GONE);

            holder.countryNameText.setVisibility(View.VISIBLE);
            holder.codeText.setVisibility(View.VISIBLE);

            holder.flagHolder.setVisibility(View.VISIBLE);

            final Context context = holder.countryNameText.getContext();
            String name = data.getName();
            // Upper-casing with Locale.ROOT keeps the result independent of the device locale,
            // e.g. "jp" becomes "JP".
            String code = data.getIso().toUpperCase(Locale.ROOT);
            // getDisplayCountry names the country in the default display locale; if a
            // NullPointerException is thrown, the Country object's own name is kept.
            try {
                Locale locale = createLocale(code);
                name = locale.getDisplayCountry();
            } catch (NullPointerException npe) {
            }

            // Unless the picker hides it, the ISO code is added to the name through a format
            // string.
            if (!picker.isHideNameCode()) {
                name = context.getString(R.string.country_name_and_code, name, code);
            }

            holder.countryNameText.setText(name);
            // The code view was made visible above, so a recycled row hidden earlier shows again
            // when phone codes are not hidden.
            if (picker.isHidePhoneCode()) {
                holder.codeText.setVisibility(View.GONE);
            } else {
                holder.codeText.setText(context.getString(R.string.phone_code, data.getPhoneCode()));
            }

            Typeface typeFace = picker.getTypeFace();
            if (typeFace != null) {
                holder.codeText.setTypeface(typeFace);
                holder.countryNameText.setTypeface(typeFace);
            }

            holder.flagImage.setImageResource(CountryUtils.getFlagDrawableResId(data));

            // Colors are applied only when the dialog color differs from the picker's default
            // content color.
            int dialogTextColor = picker.getDialogTextColor();
            if (dialogTextColor != picker.getDefaultContentColor()) {
                holder.codeText.setTextColor(dialogTextColor);
                holder.countryNameText.setTextColor(dialogTextColor);
            }
        }
    }

    private static class ViewHolder {
        RelativeLayout countryItemLayout;
        TextView countryNameText;
        TextView codeText;
        ImageView flagImage;
        LinearLayout flagHolder;
        View dividerView;
    }
}
