/*
 * Keeps a data-stream log as an .xls workbook. initExcel must run first: it creates the file,
 * replacing any existing one, with a single sheet whose row 0 holds the column names. Each
 * writeObjListToExcel call then opens that file, makes a writable copy over the same file, and
 * appends its rows after the last used row. Both methods print failures instead of throwing, so
 * the caller cannot tell that a write failed.
 */
package com.quabetia.vpad.excel;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 数据流记录表: initExcel新建表格并写表头, writeObjListToExcel在末尾追加行
 */
public class ExcelUtils {

    // 新建工作簿, 第0页第0行为表头
    public static void initExcel(String xls, String[] colNames) {
        try {
            WritableWorkbook workbook = Workbook.createWorkbook(new File(xls));
            WritableSheet sheet = workbook.createSheet("数据流", 0);
            for (int i = 0; i < colNames.length; i++) {
                sheet.addCell(new Label(i, 0, colNames[i]));
            }
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 在已有数据之后追加行
    public static void writeObjListToExcel(List<? extends List<String>> rows, String xls) {
        try {
            File file = new File(xls);
            Workbook book = Workbook.getWorkbook(file);
            // Builds a writable copy of the workbook that was read, targeting the same file; the
            // read-only book stays open until after the write.
            WritableWorkbook workbook = Workbook.createWorkbook(file, book);
            WritableSheet sheet = workbook.getSheet(0);
            // getRows is the count of used rows: after initExcel alone it is 1, so the first
            // appended row lands in row 1, right under the header.
            int start = sheet.getRows();
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < rows.get(r).size(); c++) {
                    // Column c is the position in the inner list, so rows of different lengths
                    // simply fill fewer or more columns.
                    sheet.addCell(new Label(c, start + r, rows.get(r).get(c)));
                }
            }
            workbook.write();
            workbook.close();
            book.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
