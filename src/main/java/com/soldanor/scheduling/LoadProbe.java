package com.soldanor.scheduling;

/**
 * Measures the load of a named resource.
 */
interface LoadProbe
{
    /**
     * @param name the name of the sampled resource.
     * @return the current load ratio of the resource.
     */
    double measure(String name);
}
