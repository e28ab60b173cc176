// Stand-in for the MSA OAID SDK's listener (device identifier service): receives the id supplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
