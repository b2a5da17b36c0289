package com.veltanix.android.xtrans.feature.reservasi.kursi;

/**
 * One seat cell of the layout grid; col and row place it in the grid.
 */
public class KursiDetil {

	public String no; // nomor kursi
	public int col; // posisi x
	public int row; // posisi y
	public String type; // tipe kursi

}
