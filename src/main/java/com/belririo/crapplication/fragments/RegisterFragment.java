/*
 * Shows a registration form and turns it into a "register" UserAction for the host activity, which
 * onAttach requires to implement OnActionListener. onCreateView binds the views through
 * ButterKnife and fills the profile-type and state spinners from string arrays. Each state pick
 * goes through onItemSelected to setCurrentStateId, which starts a FetchCitiesTask. That task
 * fills the city spinner and the parallel citiesIds array. enterHandler validates every field,
 * marks the missing ones and, when all six values exist, asks for confirmation before calling the
 * listener. _currentStateId, citiesIds and the bound views are shared between the UI callbacks and
 * the task's UI-thread callbacks.
 */
package com.belririo.crapplication.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belririo.crapplication.Application;
import com.belririo.crapplication.R;
import com.belririo.crapplication.actions.UserAction;
import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.interfaces.OnActionListener;
import com.belririo.crapplication.models.CityModel;
import com.belririo.crapplication.utils.Validator;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Response;

public class RegisterFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    @BindView(R.id.input_username)
    EditText inputUserName;

    @BindView(R.id.input_email)
    EditText inputEmail;

    @BindView(R.id.input_password)
    EditText inputPassword;

    @BindView(R.id.spinner_profile_type)
    AppCompatSpinner _spinnerProfileType;

    @BindView(R.id.spinner_states)
    AppCompatSpinner _spinnerStates;

    @BindView(R.id.spinner_cities)
    AppCompatSpinner _spinnerCities;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView; unbinding sets the bound view
     * fields to null, which FetchCitiesTask checks before touching the spinners.
     */
    private Unbinder _unbinder;

    /**
     * Last state-spinner position handled by setCurrentStateId; 0 is the placeholder position,
     * meaning no cities are loaded.
     */
    private int _currentStateId;

    /**
     * Host activity set in onAttach and cleared in onDetach; enterHandler skips validation and
     * submission while it is null.
     */
    private OnActionListener _listener;

    /**
     * Ids parallel to the city spinner entries: citiesIds[p] belongs to city position p, and index
     * 0 holds "0" for the placeholder. It is null when no state is chosen.
     */
    private String[] citiesIds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        _unbinder = ButterKnife.bind(this, rootView);
        // Reset on each new view so it matches the empty city spinner; a selection report for
        // position 0 then starts no fetch.
        _currentStateId = 0;

        // profile type initialization
        ArrayAdapter<String> profileTypeAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.white_spinner_item,
                getResources().getStringArray(R.array.profile_type_values)
        );

        // enterHandler treats position 0 of this spinner as no choice and maps later positions
        // through profile_type_keys.
        profileTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinnerProfileType.setAdapter(profileTypeAdapter);

        // states & cities initialization
        ArrayAdapter<String> statesAdapter = new ArrayAdapter<>(
                getContext(),
                R.layout.white_spinner_item,
                getResources().getStringArray(R.array.states_values)
        );

        statesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // State selections drive city loading through setCurrentStateId.
        _spinnerStates.setOnItemSelectedListener(this);
        _spinnerStates.setAdapter(statesAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnActionListener fails at attach time; otherwise the information dialog
        // is shown on every attach.
        if (context instanceof OnActionListener) {
            _listener = (OnActionListener) context;

            // show information dialog
            AlertDialog.Builder infoBuilder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog);
            infoBuilder.setMessage(R.string.registration_message_info);
            infoBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            infoBuilder.create().show();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnActionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setCurrentStateId(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // not used
    }

    /**
     * Acts only when the position changes. A non-zero position starts a fetch keyed
     * "position|entry": position 3 with entry "Name" gives "3|Name". Position 0 removes the city
     * adapter and ids. The position is recorded before the fetch finishes, so a failed fetch
     * resets it through setSelection(0).
     */
    public void setCurrentStateId(int currentId) {
        if (_currentStateId != currentId) {
            if (currentId != 0) {
                String state = currentId + "|" + _spinnerStates.getAdapter().getItem(currentId).toString();
                new FetchCitiesTask().execute(state);
            } else {
                _spinnerCities.setAdapter(null);
                citiesIds = null;
            }
        }

        _currentStateId = currentId;
    }

    @OnClick(R.id.button_enter)
    void enterHandler() {
        // clear any pre-existent error message
        Validator.clearErrorMessages(inputUserName, inputEmail, inputPassword);

        // With no host listener, nothing is validated or sent.
        if (_listener != null) {
            String requiredMessage = getString(R.string.required_field);
            // Each value stays null unless its check passes; the final check requires all six.
            String userName = null, email = null, password = null, profileType = null, state = null, city = null;

            // check for all the required fields
            if (Validator.validateField(inputUserName, "^(?!\\s*$).+", requiredMessage)) {
                userName = inputUserName.getText().toString().trim();
            }

            if (Validator.validateField(inputEmail, Validator.EMAIL_ADDRESS, getString(R.string.invalid_email))) {
                email = inputEmail.getText().toString().trim();
            }

            if (Validator.validateField(inputPassword, "^(?!\\s*$).+", requiredMessage)) {
                password = inputPassword.getText().toString().trim();
            }

            // Position 0 counts as unselected. profile_type_keys must line up with
            // profile_type_values, because the same position indexes both. The error is set on the
            // selected view cast to TextView, so the spinner item layout must produce a TextView.
            if (_spinnerProfileType.getSelectedItemPosition() > 0) {
                String key[] = getResources().getStringArray(R.array.profile_type_keys);
                profileType = key[_spinnerProfileType.getSelectedItemPosition()];
            } else {
                ((TextView) _spinnerProfileType.getSelectedView()).setError(requiredMessage);
            }

            // Same "position|entry" format as the city fetch key, e.g. "3|Name".
            if (_spinnerStates.getSelectedItemPosition() > 0) {
                state = String.valueOf(_spinnerStates.getSelectedItemPosition()) + "|" +
                        _spinnerStates.getSelectedItem();
            } else {
                ((TextView) _spinnerStates.getSelectedView()).setError(requiredMessage);
            }

            // The city value pairs the id and the label at the same position. Position 2 gives
            // citiesIds[2], the id of the second city in the server list, plus "|" and its name.
            // When no city adapter is set, there is no selected view to mark, and city simply
            // stays null.
            if (_spinnerCities.getSelectedItemPosition() > 0) {
                city = citiesIds[_spinnerCities.getSelectedItemPosition()] + "|" +
                        _spinnerCities.getSelectedItem();
            } else if (_spinnerCities.getSelectedView() != null) {
                ((TextView) _spinnerCities.getSelectedView()).setError(requiredMessage);
            }

            // If any value is missing, no dialog opens and only the error marks remain.
            if (userName != null && email != null && password != null && profileType != null &&
                    state != null && city != null) {
                // Final so the confirm button's listener can capture it.
                final Map<String, String> data = new HashMap<>();
                data.put("username", userName);
                data.put("email", email);
                data.put("password", password);
                data.put("profileType", profileType);
                data.put("state", state);
                data.put("city", city);

                // show confirmation dialog
                String infoMessage = String.format(
                        getString(R.string.confirm_registration_data),
                        getResources().getStringArray(R.array.profile_type_values)[_spinnerProfileType.getSelectedItemPosition()],
                        email,
                        password
                );

                // The message fills confirm_registration_data with the profile-type label, the
                // email and the password, in that order. "Edit" only dismisses, leaving the form
                // as it was.
                AlertDialog.Builder infoBuilder = new AlertDialog.Builder(getContext(), R.style.Base_Theme_AppCompat_Light_Dialog);
                infoBuilder.setTitle(R.string.confirm_your_data);
                infoBuilder.setMessage(infoMessage);
                infoBuilder.setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Confirming hands the collected map to the host as a "register" action; this
                // fragment does nothing further.
                infoBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // user confirmed registration data
                        _listener.onAction(
                                new UserAction(
                                        "register",
                                        data
                                )
                        );
                    }
                });

                infoBuilder.create().show();
            }
        }
    }

    /**
     * Loads one state's cities. The spinners are disabled on the UI thread, the request and array
     * building run in the background, and the results are published back on the UI thread. A
     * successful run replaces both the city adapter and citiesIds.
     */
    private class FetchCitiesTask extends AsyncTask<String, Void, String[]> {
        /**
         * Holds the ids built in the background until onPostExecute publishes them to citiesIds
         * together with the matching adapter.
         */
        private String[] _ids;

        @Override
        protected void onPreExecute() {
            // Blocks a second state pick, or a city pick, while a fetch is running.
            _spinnerStates.setEnabled(false);
            _spinnerCities.setEnabled(false);
        }

        @Override
        protected String[] doInBackground(String... params) {
            // The "position|entry" key built by setCurrentStateId.
            String state = params[0];

            try {
                Response<List<CityModel>> response = ServiceHelper.getInstance().getService().getCities(state).execute();
                // Any code other than 200 returns null, and onPostExecute puts the state back to
                // the placeholder.
                if (response.code() == 200) {
                    // One extra slot for the placeholder: 5 cities give arrays of length 6, with
                    // the cities in slots 1 to 5.
                    String cities[] = new String[response.body().size() + 1];
                    String ids[] = new String[cities.length];
                    cities[0] = Application.getInstance().getString(R.string.select_a_city);
                    ids[0] = "0";

                    // Server item i goes to slot i + 1, so spinner position p matches server item
                    // p - 1 and ids[p].
                    for (int i = 0; i < cities.length - 1; i++) {
                        cities[i + 1] = response.body().get(i).name;
                        ids[i + 1] = response.body().get(i).id;
                    }

                    _ids = ids;
                    return cities;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Cancelling makes onCancelled run instead of onPostExecute, so the spinners are
                // still re-enabled and the state goes back to the placeholder.
                cancel(true);
            }

            // A non-200 response, or a failed call after cancel, ends here.
            return null;
        }

        @Override
        protected void onPostExecute(String[] cities) {
            // The form's view may be gone by now; a new one starts with no state chosen.
            if (_spinnerStates == null)
                return;
            _spinnerStates.setEnabled(true);
            _spinnerCities.setEnabled(true);

            // With null, the state goes back to the placeholder, which clears the cities, so the
            // state can be picked again.
            if (cities == null) {
                _spinnerStates.setSelection(0);
            } else {
                // The ids are swapped in together with the adapter, so the positions stay aligned
                // for enterHandler.
                citiesIds = _ids;
                ArrayAdapter<String> citiesAdapter = new ArrayAdapter<>(
                        getContext(),
                        R.layout.white_spinner_item,
                        cities
                );
                citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                _spinnerCities.setAdapter(citiesAdapter);
            }
        }

        @Override
        protected void onCancelled() {
            // Same detached-view guard as onPostExecute.
            if (_spinnerStates == null)
                return;
            _spinnerStates.setEnabled(true);
            _spinnerCities.setEnabled(true);
            _spinnerStates.setSelection(0);
        }
    }
}
