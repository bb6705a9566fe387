/*
 * Builds display strings for users. One is a location text that omits the country when it matches
 * the signed-in user's. The other is a random line from a bundled string array, which is loaded
 * once and cached in a static list.
 */
package com.allaren.dinosaur.common;

import android.support.annotation.Nullable;

import com.allaren.dinosaur.App;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.storage.UserSession;

import java.util.Arrays;
import java.util.List;

public class UserHelper
{
    public static String formatAddress(User user)
    {
        String address = "";

        if (user != null)
        {
            String country = user.getCountry();
            String selfCountry = UserSession.getCountry();

            // A country equal to the UserSession country is dropped; a different one is put in
            // front of the province and city with no separator.
            if (country != null && country.equals(selfCountry))
            {
                address = joinAddress(user.getProvince(), user.getCity());
            }
            else if (country != null)
            {
                address = country + joinAddress(user.getProvince(), user.getCity());
            }
            else
            {
                address = joinAddress(user.getProvince(), user.getCity());
            }
        }
        return address;
    }

    @Nullable
    private static String joinAddress(String province, String city)
    {
        // province is dropped when it is null or equal to city, so a matching pair is shown only
        // once.
        return province != null && !city.equals(province) ? province + city : city;
    }


    private static List<String> dinosaurInfos;

    public static List<String> getInfos()
    {
        if (dinosaurInfos == null)
            dinosaurInfos = Arrays.asList(App.getInstance().getResources().getStringArray(R.array.dinosaur_infos));

        return dinosaurInfos;
    }

    public static String randomInfo()
    {
        List<String> infos = getInfos();

        if (infos == null || infos.isEmpty())
            return "";

        // Math.random() lies in [0, 1), so the index runs from 0 to size - 1.
        return infos.get((int) (Math.random() * infos.size()));
    }
}
