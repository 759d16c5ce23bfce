/*
 * Writes a two-column bill spreadsheet to bill.xls in a family_bill folder on external storage,
 * using the jxl library. The constructor opens the workbook and one sheet. saveDataToExcel then
 * writes the header row and one data row, writes the file and closes the workbook.
 */
package com.quabetia.vpad.excel;

import android.os.Environment;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class CreateExcel {
    private WritableWorkbook workbook;
    private WritableSheet sheet;

    private String[] title = {"日期","备注说明"};

    // 构造方法
    public CreateExcel(){
        excelCreate();
    }

    //创建Excel文件
    public void excelCreate(){
        try {
            String sdCardDir = Environment.getExternalStorageDirectory() + "/family_bill";//子目录名字
            File dir = new File(sdCardDir); //父目录
            dir.mkdirs();

            File file = new File(dir,"bill.xls");
            if(!file.exists()){
                //在指定的文件夹中创建文件
                file.createNewFile();
            }
            // createWorkbook starts a new workbook for this file, so writing replaces any earlier
            // content of bill.xls rather than appending to it.
            workbook = Workbook.createWorkbook(file);
            sheet = workbook.createSheet("账单",0);
        }catch(Exception e){
            // On failure, workbook and sheet stay null, so a later saveDataToExcel call throws a
            // NullPointerException.
            e.printStackTrace();
        }
    }
    // 将数据存储到表格
    public void saveDataToExcel(int index, String[] billText) throws  Exception{
        //插入表头
        for(int i = 0 ; i<title.length ;i++){
            //1代表 列  2代表行
            Label label = new Label(i,0,title[i]);
            sheet.addCell(label);
        }

        // billText needs at least title.length (two) entries. index is the zero-based row, so an
        // index of 0 would put the data on the header row.
        for(int i = 0 ; i<title.length ;i++){
            //1代表 列  2代表行
            Label label = new Label(i,index,billText[i]);
            sheet.addCell(label);
        }
        //从内存中写入文件中
        workbook.write();
        //关闭资源，释放内存
        workbook.close();
    }
}
