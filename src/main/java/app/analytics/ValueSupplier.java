/*
 * Returns one value chosen by a fixed integer selector. Each case fetches an object from a class's
 * static holder, casts it to a known type and calls one getter on it. The selector is set at
 * construction, so an instance always reads the same getter, and every call to get() makes that
 * call again. Selectors 0 to 25 have cases. Any other value falls to the default, which calls a
 * different getter on the same holder that selector 0 uses.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.A5_2;
import com.google.android.gms.internal.measurement.B5_2;
import com.google.android.gms.internal.measurement.D4_2;
import com.google.android.gms.internal.measurement.E4_2;
import com.google.android.gms.internal.measurement.E5_2;
import com.google.android.gms.internal.measurement.F4_2;
import com.google.android.gms.internal.measurement.F5_2;
import com.google.android.gms.internal.measurement.G5_2;
import com.google.android.gms.internal.measurement.I4_2;
import com.google.android.gms.internal.measurement.I5_2;
import com.google.android.gms.internal.measurement.L5_2;
import com.google.android.gms.internal.measurement.M5_2;
import com.google.android.gms.internal.measurement.N5_2;
import com.google.android.gms.internal.measurement.V4_2;
import com.google.android.gms.internal.measurement.W4_2;
import com.google.android.gms.internal.measurement.Y5_2;
import com.google.android.gms.internal.measurement.Z5_2;
import com.google.android.gms.internal.measurement.b5_2;
import com.google.android.gms.internal.measurement.c5_2;
import com.google.android.gms.internal.measurement.d5_2;
import com.google.android.gms.internal.measurement.g5_2;
import com.google.android.gms.internal.measurement.g6_2;
import com.google.android.gms.internal.measurement.j6_2;
import com.google.android.gms.internal.measurement.n5_2;
import com.google.android.gms.internal.measurement.o5_2;
import com.google.android.gms.internal.measurement.p5_2;
import com.google.android.gms.internal.measurement.s5_2;
import com.google.android.gms.internal.measurement.z5_2;

public final class ValueSupplier implements Supplier {

    /**
     * Chooses the branch in get(). It has no range check, so an unknown value is not rejected and
     * reaches the default.
     */
    public final int selector;

    public ValueSupplier(int selector)
    {
        this.selector = selector;
    }
    @Override
    public final Object get()
    {
        switch (this.selector)
        {
            case 0:
                return  ((V4_2) W4_2.b.get()).zzd();
            case 1:
                return  ((s5_2) p5_2.b.get()).zzb();
            case 2:
                return   ((I4_2) F4_2.b.get()).zzc();
            case 3:
                // Selectors 3, 11 and 12 cast their result with (int), so get() returns a boxed
                // Integer for them rather than the getter's own type.
                return  (int) ((D4_2) E4_2.b.get()).f();
            case 4:
                return ((D4_2) E4_2.b.get()).B();
            case 5:
                return ((D4_2) E4_2.b.get()).z();
            case 6:
                return  ((D4_2) E4_2.b.get()).zzb();
            case 7:
                return ((D4_2) E4_2.b.get()).zzo();
            case 8:
                return ((D4_2) E4_2.b.get()).a();
            case 9:
                return  ((D4_2) E4_2.b.get()).i();
            case 10:
                return  ((z5_2) A5_2.b.get()).zze();
            case 11:
                return (int) ((D4_2) E4_2.b.get()).zzi();
            case 12:
                return (int) ((D4_2) E4_2.b.get()).zzn();
            case 13:
                return ((D4_2) E4_2.b.get()).y();
            case 14:
                return  ((D4_2) E4_2.b.get()).l();
            case 15:
                return ((E5_2) B5_2.b.get()).zza();
            case 16:
                return ((g5_2) d5_2.b.get()).zzd();
            case 17:
                return  ((j6_2) g6_2.b.get()).zza();
            case 18:
                return  ((b5_2) c5_2.b.get()).zzc();
            case 19:
                return  ((Y5_2) Z5_2.b.get()).zzc();
            case 20:
                return ((L5_2) I5_2.b.get()).zza();
            case 21:
                return ((n5_2) o5_2.b.get()).zzb();
            case 22:
                return  ((M5_2) N5_2.b.get()).zzb();
            case 23:
                return ((F5_2) G5_2.b.get()).zzh();
            case 24:
                return ((F5_2) G5_2.b.get()).zzg();
            case 25:
                return ((F5_2) G5_2.b.get()).zzi();
            // Reached by any selector outside 0 to 25, including negative values.
            default:
                return  ((V4_2) W4_2.b.get()).zzc();
        }
    }
}
