package net.po.pequenosvelozesttr;

import net.po.enceladus.storage.BaseRecord;

/**
 * The record saved under config3.
 */
public final class ExtraConfig extends BaseRecord
{
}
