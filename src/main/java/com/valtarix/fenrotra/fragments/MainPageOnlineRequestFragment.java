/*
 * Second step of the online request wizard. It shows the chosen doctor and a three-row list of
 * request types (sickness certificate, medication, reference), and each row opens its own editing
 * fragment. onCreate copies the doctor arguments onto the wizard's shared FullOnlineRequest. When
 * no recent medications are cached, it also starts fetching them in the background. The
 * hasRequestArray flags in that shared object set the row icons and decide whether the forward
 * button moves on to ContactModeFragment. Every screen change replaces the same placeholder
 * container and is added to the back stack, so Back returns to this list.
 */
package com.valtarix.fenrotra.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.FenrotraProgressDialog;
import com.valtarix.fenrotra.OnlineRequestWizardScreen;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.UserMedicationsServletConnector;
import com.valtarix.fenrotra.entities.FullOnlineRequest;
import com.valtarix.fenrotra.entities.RecentlyMedicationRequest;
import com.valtarix.fenrotra.entities.RelativeInfo;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class MainPageOnlineRequestFragment  extends BaseFragment {
    /**
     * Bundle keys under which the child fragments read their arguments. MedicationRequestFragment
     * reads the same literal strings, and ReferenceRequestFragment reads "hasData".
     */
    public static final String HAS_ERROR_MESSAGE = "errorMessage";
    public static final String HAS_DATA = "hasData";
    public static final String HAS_ADVANCED_DATA = "hasAdvancedData";

    OnlineRequestTypeArray adapter;

    /**
     * Set from hasRequestArray in onCreateView. It becomes true once any request type holds data,
     * which lets the forward button advance instead of showing a warning.
     */
    boolean activeForwardButton = false;
    /**
     * Set when the medications row is tapped. If the fetch is still running, its callback checks
     * this flag to open the medications screen once the list arrives.
     */
    boolean pressMedicationsItem = false;
    /**
     * Shared wizard state taken from the hosting activity. This fragment writes the doctor fields
     * and the medications list into it, and reads the per-type flags and stored texts from it.
     */
    FullOnlineRequest data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be an OnlineRequestWizardScreen; any other host
        // throws ClassCastException.
        data = ((OnlineRequestWizardScreen) getActivity()).getData();
        if (data!=null)
        {
            data.doctorName = getArguments().getString("doctorName");
            data.isMaleGender = getArguments().getBoolean("gender");
            data.doctorAD = getArguments().getString("doctorAD");
            data.sla = getArguments().getString("sla");

            // The fetch runs only while no list is cached, so coming back to this step after a
            // finished fetch does not start another one.
            if (data.recentlyUsingMedications == null) {
                UserMedicationsServletConnector connector = new UserMedicationsServletConnector(false);
                connector.addListener(new ConnectionListener() {
                    @Override
                    public void connectionFinished(ServletConnector connector, boolean success, Object result) {

                        // The result is cast to a RecentlyMedicationRequest array and copied into
                        // a mutable ArrayList, so the list can be handed on and changed later.
                        data.recentlyUsingMedications =
                                new ArrayList<>(Arrays
                                        .asList((RecentlyMedicationRequest[]) result));

                        // For an empty list, the connector's error message is kept so the
                        // medications screen can show it in place of the list.
                        if (data.recentlyUsingMedications.size() == 0)
                            data.errorMedications = ((MeuhedetServletConnector)connector).getErrorMessage();

                        // This runs only if the user tapped the medications row while the fetch
                        // was loading. That tap showed a progress dialog instead of navigating, so
                        // here the screen is opened and the dialog closed.
                        if (pressMedicationsItem)
                        {
                            openMedicationsFragment();
                            FenrotraProgressDialog.closeDialogForce();;
                        }

                    }
                });
                connector.connect();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_page_online_request, container, false);
        TextView textWizard = (TextView) view.findViewById(R.id.second_wizard);
        textWizard.setText(getString(R.string.online_request_wizard_step_two));

        TextView doctorName =(TextView)view.findViewById(R.id.doctor_name_main_page_request);
        String headerText =  getArguments().getString("doctorName");
        doctorName.setText(headerText);

        TextView doctorResidency =(TextView)view.findViewById(R.id.residency_main_page_request);
        doctorResidency.setText(getArguments().getString("doctorResidency"));

        ImageView doctorImage = (ImageView) view.findViewById(R.id.doctor_image_main_page_request);
        // A gender argument of true picks the male doctor image. False, or a missing key
        // (getBoolean returns false), picks the female one.
        if (getArguments().getBoolean("gender")==true) {
            doctorImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.doctor_man_image));
        }
        else
        {
            doctorImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.doctor_women_image));
        }
        ListView lv = (ListView) view.findViewById(R.id.list_view);
        // This shared list backs the adapter and must hold at least three entries, because getView
        // reads one entry per fixed row.
        ArrayList<Boolean>  requestingArray = data.hasRequestArray;
        adapter =
                new OnlineRequestTypeArray(
                        getActivity(), requestingArray);

        lv.setAdapter(adapter);
        setItemListener(lv);

        final ButtonElement forwardButton = (ButtonElement) view.findViewById(R.id.forward_button);

        // Any true entry enables the button and makes it fully opaque. If every entry is false,
        // the flag ends false and the button keeps the alpha set by its layout. Example: [false,
        // true, false] sets the flag at the second entry and stops.
        for (boolean hasData : requestingArray) {
            if (hasData) {
                activeForwardButton = true;
                forwardButton.setAlpha(1f);
                break;
            } else {
                activeForwardButton = false;
            }
        }
        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves on to the contact-mode step only when some request type has data.
                // Otherwise a message dialog asks the user to choose a type first.
                if (activeForwardButton) {

                    BaseFragment fragment = null;
                    fragment = new ContactModeFragment();

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The enter animation slides in from the left and the pop-exit slides out to
                    // the right. The zeros leave the exit and pop-enter transitions unanimated.
                    transaction.setCustomAnimations(R.animator.slide_in_left_fragment, 0, 0, R.animator.slide_out_right_fragment);

                    transaction.replace(R.id.place_holder_fragment_replace_layout, fragment);
                    transaction.addToBackStack(null);

                    transaction.commit();

                } else
                    MessageDialog.createMessageDialog(
                            getActivity(),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }, getString(R.string.not_choosing_request_type_text),
                            -1);

            }
        });
        return view;
    }

    /**
     * Each tap creates its own transaction, which cases 0 and 2 use. The medications row builds
     * its own in openMedicationsFragment.
     */
    private void setItemListener(final ListView lv) {
        final FragmentManager manager = getFragmentManager();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.animator.slide_in_left_fragment,0,0,R.animator.slide_out_right_fragment);
                ArrayList<Boolean> updateRawArray = data.hasRequestArray;
                // Positions follow the adapter's fixed row order, which is also the index order of
                // hasRequestArray: 0 certificates, 1 medications, 2 references.
                switch (position) {
                    //Sickness certificate
                    case 0:
                        BaseFragment fragmentCertificates;
                        fragmentCertificates = new SicknessCertificateFragment();

                        Bundle bundle = new Bundle();
                        // The certificate form type depends on the gender and age of the family
                        // member currently selected.
                        int type = getCertificateType();
                        bundle.putInt("type",type);
                        // Retroactive request settings
                        bundle.putInt("retroactiveRequest",getArguments().getInt("retroactiveRequest"));
                        // Bundle.getInt returns 0 when this fragment's arguments lack the key, and
                        // that 0 is passed on unchanged.
                        bundle.putInt("maxsDaysRequest",getArguments().getInt("maxsDaysRequest"));

                        // Stored certificates are handed over only when this type is already
                        // flagged as filled, so a first visit opens an empty form.
                        if (updateRawArray.get(0))
                            bundle.putSerializable(HAS_DATA, data.certificates);

                        fragmentCertificates.setArguments(bundle);
                        transaction.replace(R.id.place_holder_fragment_replace_layout, fragmentCertificates);
                        transaction.addToBackStack(null);

                        transaction.commit();
                        break;

                    //Medication request
                    case 1:
                        pressMedicationsItem = true;

                        // Null means the fetch started in onCreate has not returned yet. A
                        // progress dialog is shown, and the fetch callback finishes the navigation
                        // because pressMedicationsItem is now set.
                        if (data.recentlyUsingMedications == null)
                            FenrotraProgressDialog.createAndDisplayDialog();
                        else
                            openMedicationsFragment();

                        break;

                    // Reference request
                    case 2:
                        BaseFragment fragmentReference;
                        fragmentReference = new ReferenceRequestFragment();

                        Bundle bundlerReference = new Bundle();
                        // As with certificates, the saved reference text goes along only when
                        // index 2 is flagged.
                        if (updateRawArray.get(2))
                            bundlerReference.putSerializable(HAS_DATA,data.referenceRequestText);
                        fragmentReference.setArguments(bundlerReference);
                        transaction.replace(R.id.place_holder_fragment_replace_layout, fragmentReference);
                        transaction.addToBackStack(null);

                        transaction.commit();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens the medication screen with the cached list, any fetch error and the stored free-text
     * request. It is called either from the row tap or from the fetch callback in onCreate.
     */
    private void openMedicationsFragment() {
        BaseFragment fragmentMedications;
        fragmentMedications = new MedicationRequestFragment();

        Bundle bundlerMedications = new Bundle();

        // if it has data, the data is an array of recently requests medications
        // that sends to MedicationRequestFragment class.
        bundlerMedications.putSerializable(HAS_DATA, data.recentlyUsingMedications);
        // errorMedications is set only when the fetched list came back empty. The medication
        // screen shows it when it has no list to display.
        bundlerMedications.putSerializable(HAS_ERROR_MESSAGE, data.errorMedications);
        bundlerMedications.putSerializable(HAS_ADVANCED_DATA, data.medicationsAdvanceRequestText);

        fragmentMedications.setArguments(bundlerMedications);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_left_fragment, 0, 0, R.animator.slide_out_right_fragment);

        transaction.replace(R.id.place_holder_fragment_replace_layout, fragmentMedications);
        transaction.addToBackStack(null);

        transaction.commit();
    }

    /**
     * Adapter for the three fixed request-type rows. The label and default icon come from parallel
     * arrays indexed by position, and a true Boolean item at that position swaps the icon for an
     * approval mark.
     */
    private class OnlineRequestTypeArray extends ArrayAdapter<Boolean> {

        /**
         * These field initializers call the enclosing fragment's getResources, so the adapter can
         * only be built while the fragment is attached.
         */
        String[] typesArray ={getResources().getString(R.string.certificates_type_request_text),
                                getResources().getString(R.string.prescriptions_type_request_text),
                                getResources().getString(R.string.reference_type_request_text)};

        int[] iconsArray ={R.drawable.certificates_main_screen_icon,
                            R.drawable.medications_main_screen_icon,
                            R.drawable.references_main_screen_icon};


        public OnlineRequestTypeArray(Context context, List<Boolean> updated) {
            super(context, 0, updated);
        }

        @Override
        public int getCount() {
            // Fixed at three to match typesArray and iconsArray, whatever the backing list's size.
            // A backing list shorter than three makes getItem throw for the missing rows.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.request_types_list_view_item, parent, false);
            }

            // On small screens (diagonal up to 4.3 inches) the list item height is reduced.
            final DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            // Screen diagonal in inches, from pixel counts divided by physical dots per inch.
            // Example: 720 by 1280 pixels at 320 dpi on both axes gives 2.25 and 4 inches, and
            // sqrt(5.06 + 16) is about 4.59, so the row keeps its layout height.
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            double screenInches = Math.sqrt(x+y);

            if (screenInches<=4.3) {
                ViewGroup.LayoutParams params = convertView.getLayoutParams();

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // 60 dp converted to pixels for this display, for example 120 pixels at density 2.
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
                convertView.setLayoutParams(params);
                convertView.requestLayout();
            }

            TextView text = (TextView) convertView.findViewById(R.id.online_request_type_text);
            text.setText(typesArray[position]);
            ImageView icon = (ImageView) convertView.findViewById(R.id.online_request_type_icon);
            // Populate the data into the template view using the data object
            boolean hasData = getItem(position);
            // The item is auto-unboxed from the shared Boolean list, so a null entry there would
            // throw before this check.
            if (hasData) {
                icon.setImageResource(R.drawable.approval_icon);
            } else {
                icon.setImageResource(iconsArray[position]);
            }
            // Return the completed view to render on screen
            setClickable(convertView,true);
            return convertView;
        }
        /**
         * Passing true applies the selector background and clears the row view's own clickable,
         * focusable and enabled flags. Taps then reach the ListView's item click listener instead
         * of being consumed by the row.
         */
        private void setClickable(View v, boolean clickAble)
        {
            FenrotraApplication.setBackgroundDrawable(v,
                                                       getContext().getResources().getDrawable(clickAble ? R.drawable.list_item_selector : R.drawable.listview_unselected_item_background));

            v.setClickable(!clickAble);
            v.setFocusable(!clickAble);
            v.setFocusableInTouchMode(!clickAble);
            v.setEnabled(!clickAble);
        }
    }

    /**
     * Chooses the certificate form type. Under 18 gives CHILD_TYPE and exactly 18 gives
     * AGE_18_TYPE for either gender. Otherwise a male gets DEFAULT_TYPE and anyone else
     * FEMALE_TYPE. A birth date with the wrong number of parts gives a null age, which falls into
     * that last branch: a female with null age gets FEMALE_TYPE.
     */
    private int getCertificateType()
    {
        int type = SicknessCertificateFragment.DEFAULT_TYPE;

        StaticDataManager sdm = StaticDataManager.getInstance();

        // Reads the member currently selected in the StaticDataManager singleton, which must be
        // set before the certificate row is tapped.
        RelativeInfo relative  = sdm.currentlySelectedMemberInfo;

        // Only an exact match with this literal counts as male. Any other value, null included,
        // takes the female branch.
        boolean isMale = "ז".equals(relative.gender);
        Integer age = calculateAge(relative.birthDate);
        if (isMale)
        {
            if (age!=null && age<18) {
                type = SicknessCertificateFragment.CHILD_TYPE;
            }
            else if (age!=null && age==18) {
                type=SicknessCertificateFragment.AGE_18_TYPE;
            }
            else {
                type=SicknessCertificateFragment.DEFAULT_TYPE;
            }
        }
        else // The patient is a woman
        {
            if (age!=null &&  age<18) {
                type=SicknessCertificateFragment.CHILD_TYPE;
            }
            else if (age!=null && age==18) {
                type=SicknessCertificateFragment.AGE_18_TYPE;
            }
            else {
                type=SicknessCertificateFragment.FEMALE_TYPE;
            }
        }
        return type;
    }

    /**
     * Calculates the current age of the patient from the birth date.
     * @param date the birth date in ('DD/MM/YYYY') format
     * @return the age, or null if the date is not in that format
     */
    private Integer calculateAge(String date) {
        Integer age=null;
        // Only the number of parts is checked. Three parts that are not numbers make parseInt
        // throw NumberFormatException instead of returning null.
        String[] dateParams = date.split("/");
        if (dateParams.length==3)
        {
            // Calendar months are zero-based, hence the minus one. The lenient GregorianCalendar
            // rolls an out-of-range day or month into a later date instead of rejecting it.
            Calendar birthCal =
                    new GregorianCalendar(Integer.parseInt(dateParams[2]),
                                          Integer.parseInt(dateParams[1]) - 1,
                                          Integer.parseInt(dateParams[0]) );

            Calendar nowCal = new GregorianCalendar();

            // Takes the year difference, then subtracts one if this year's birthday is still
            // ahead. Example: born 15/08/2006 and today 10 March 2024 gives 2024 - 2006 = 18;
            // August is after March, so the age is 17.
            age = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);

            boolean isMonthGreater = birthCal.get(Calendar.MONTH) > nowCal.get(Calendar.MONTH);
            boolean isMonthSameButDayGreater = birthCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH) &&
                                               birthCal.get(Calendar.DAY_OF_MONTH) > nowCal.get(Calendar.DAY_OF_MONTH);
            if ( isMonthGreater || isMonthSameButDayGreater) {
                age = age - 1;
            }
        }

        return age;
    }
}
