/*
 * One step of a drawing path: a screen point paired with the operator (move, line or stroke) that
 * tells how to treat it.
 */
package com.zalleria.alozh.model;

import android.graphics.Point;

public class DrawingPointInfo {
	
	public enum TypeDrawingOperator {
		DrawingOperatorMoveTo, // 그리기작업 위치 이동
		DrawingOperatorLineTo, // 선분 그리기
		DrawingOperatorStroke, // 해당 점까지 그려지기		
	}
	
	private Point point;
	private TypeDrawingOperator op;

	public DrawingPointInfo(Point point, TypeDrawingOperator op) {
		this.point = point;
		this.op = op;
	}

	public Point getPoint() {
		return point;
	}

	public TypeDrawingOperator getOp() {
		return op;
	}
}
