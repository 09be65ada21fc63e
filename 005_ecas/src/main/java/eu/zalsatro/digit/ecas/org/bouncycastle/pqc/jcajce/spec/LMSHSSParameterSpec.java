package eu.zalsatro.digit.ecas.org.bouncycastle.pqc.jcajce.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters for a Hierarchical signature tree using LMS trees.
 */
public class LMSHSSParameterSpec
    implements AlgorithmParameterSpec
{
    private final LMSParameterSpec[] specs;

    /**
     * Base constructor.
     *
     * @param specs array of LMSParameterSpec to instantiate the HSS/LMS structure with.
     */
    public LMSHSSParameterSpec(
        LMSParameterSpec[] specs)
    {
        // The array is cloned, so later changes to the caller's array do not alter this spec. A
        // null array throws NullPointerException.
        this.specs = specs.clone();
    }

    public LMSParameterSpec[] getLMSSpecs()
    {
        // Each call returns a fresh array, so callers cannot replace or reorder the held specs.
        // The clone is shallow, so the elements are shared.
        return specs.clone();
    }
}
