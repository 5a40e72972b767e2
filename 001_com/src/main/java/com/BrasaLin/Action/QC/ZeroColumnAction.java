package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

public class ZeroColumnAction extends ActionBase
{
    private static final String[] m_strings;

    static {
        // XOR-decode the length-prefixed parts of the packed string
        final String[] strings = new String[2];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        char partLength = '\u0006';
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            final char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 93;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 88;
                        break;
                    case 4:
                        key = 110;
                        break;
                    case 5:
                        key = 29;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (30 ^ key));
            }
            strings[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        m_strings = strings;
    }

    public ZeroColumnAction() {
        super.busy = true;
        super.actionName = ZeroColumnAction.m_strings[1];
        super.paused = false;
        super.limit = 512;
    }

    @Override
    public boolean execute(final IProgressMonitor progressMonitor) {
        final int[] flags = HvaComputeAction.getFlags();
        try {
            final RefractionContext instance = RefractionContext.getInstance();
            final ITraceTable table = instance.getProject().traceTable();
            final long rowCount = table.rowCount();
            final int columnIndex = table.column_indexOfColumn(ZeroColumnAction.m_strings[0]);
            long row = 0L;
            while (row < rowCount) {
                table.putInt(row, columnIndex, 0);
                final long remainder = row % 100000L;
                if (flags == null) {
                    return remainder != 0L;
                }
                if (remainder == 0L) {
                    progressMonitor.setPercentDone(100.0 * row / rowCount);
                }
                row++;
                if (flags == null) {
                    break;
                }
            }
            table.saveCurrentSection();
            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.failureReason = ex.getMessage();
            this.failed = true;
            return false;
        }
    }

    @Override
    protected void onParametersLoaded() {
    }
}
