package print.io;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.productvariants.ProductOption;
import print.io.piopublic.ProductType;

/**
 * Picks the product-specific StepAdvisor that handles option choosing logic.
 */
public class AdvisorFactory {

    /**
     * Creates new StepAdvisor and makes sure that it handles exactly the options defined by {@code spec}.
     *
     * If defined StepAdvisor handles options not listed in {@code spec}, or some product option
     * in {@code spec} is not handled by StepAdvisor, an error is logged and GenericStepAdvisor
     * is used instead.
     *
     * If no StepAdvisor is defined for a given product type, GenericStepAdvisor is used.
     */
    public static PageProvider selectAdvisor(ProductType type, OptionsProvider spec) {
        // Falls back to BasePagerAdapter unless the advisor's preselected ids and the spec's
        // option ids match exactly, one to one.
        PageProvider advisor = createAdvisor(type, spec);

        if (advisor instanceof PreselectedOptionsBase) {
            List<String> preselected = ((PreselectedOptionsBase) advisor).getPreselectedIds();
            // A copy, so that removing matched ids leaves the advisor's own list untouched.
            List<String> preselectedIds = new ArrayList<String>(preselected);
            int missing = preselectedIds.size();
            int unhandled = 0;
            // missing counts preselected ids with no spec option and unhandled counts spec options
            // with no preselected id. A duplicate option id counts as unhandled the second time,
            // because its id was already removed. Example: preselected {size, color}, spec options
            // Size and Finish give missing 1 and unhandled 1.
            for (ProductOption option : spec.getProductOptions()) {
                // Only the option id is lowercased, so preselected ids must already be lowercase
                // to match.
                String optionId = StringUtils.toLowerCase(option.getId());
                if (preselectedIds.remove(optionId)) {
                    missing = missing - 1;
                } else {
                    unhandled = unhandled + 1;
                }
            }

            // Both counts are non-negative, so the sum is zero only when both are zero.
            if (missing + unhandled != 0) {
                Log.e("MORGAN", "[ERR] Using GenericStepAdvisor for " + type.name());
                return new BasePagerAdapter(spec);
            }
            Log.d("MORGAN", "[OK]  Using StepAdvisor for " + type.name());
        } else {
            Log.d("MORGAN", "[OK]  StepAdvisor not defined for " + type.name());
        }

        return advisor;
    }

    public static PageProvider createAdvisor(ProductType type, OptionsProvider spec) {
        // Product types without a case here get BasePagerAdapter, which selectAdvisor accepts
        // without checking.
        switch (type) {
            case LAYFLAT_PHOTOBOOKS:
                return new LayflatPhotobookAdvisor(spec);
            case LEATHER_GALLERY_WRAPS:
                return new LeatherWrapAdvisor(spec);
            case PRINTS:
                return new PrintsAdvisor(spec);
            case PROFESSIONAL_PRINTS:
                return new ProfessionalPrintsAdvisor(spec);
            case ACRYLIC_PRINTS:
                return new AcrylicPrintsAdvisor(spec);
            case CANVAS_WRAPS:
                return new CanvasWrapsAdvisor(spec);
            case DUVET_COVERS:
                return new DuvetCoverAdvisor(spec);
            case FLAT_CARDS:
                return new FlatCardAdvisor(spec);
            case FOLDED_CARDS:
                return new FoldedCardAdvisor(spec);
            case FRAMED_CANVAS:
                return new FramedCanvasAdvisor(spec);
            case FRAMED_LEATHER_GALLERY_WRAPS:
                return new ThreeOptionSet(spec);
            case FRAMED_PRINTS:
                return new FramedPrintsAdvisor(spec);
            case GICLEE_ART_PRINTS:
                return new GicleeAdvisor(spec);
            case MEMENTOS:
                return new MementoAdvisor(spec);
            case METAL_PRINTS:
                return new VariantPageAdapter(spec);
            case OUTDOOR_CANVAS_WRAPS:
                return new OutdoorCanvasAdvisor(spec);
            case PHONE_CASES:
                return new PhoneCaseAdvisor(spec);
            case POSTERS:
                return new PosterAdvisor(spec);
            case TABLET_CASES:
                return new TabletCaseAdvisor(spec);
            case THROW_PILLOWS:
                return new SidePagerAdapter(spec);
            case WALL_CALENDARS:
                return new TwoColumnOptionsFactory(spec);
        }

        return new BasePagerAdapter(spec);
    }
}
