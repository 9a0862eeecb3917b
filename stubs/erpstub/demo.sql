-- Demo data of the ERP web service stand-in (erpstub.ErpService): one account, ccztdemo0001.
-- Passwords are stored as the app sends them, MD5 hex: 123456 for every demo login.
-- Dates are counted back from today, so the app's default range (the last year) holds them.

CREATE TABLE Users (UserId VARCHAR(12) PRIMARY KEY, PassWord VARCHAR(32));
INSERT INTO Users VALUES ('ccztdemo0001', 'e10adc3949ba59abbe56e057f20f883e');

CREATE TABLE LowerUsers (UserId VARCHAR(12), LUserId VARCHAR(20), LPassword VARCHAR(32), IfRecieve VARCHAR(1));
INSERT INTO LowerUsers VALUES
  ('ccztdemo0001', '01', 'e10adc3949ba59abbe56e057f20f883e', '1'),
  ('ccztdemo0001', '02', 'e10adc3949ba59abbe56e057f20f883e', '0');

-- Goods categories: a child's code starts with its parent's.
CREATE TABLE GsCodeccztdemo0001 (Code VARCHAR(20) PRIMARY KEY, Name VARCHAR(40));
INSERT INTO GsCodeccztdemo0001 VALUES
  ('01', '药品'), ('0101', '西药'), ('0102', '中成药'), ('02', '医疗器械'), ('0201', '敷料'), ('03', '保健品');

CREATE TABLE Areaccztdemo0001 (Code VARCHAR(20) PRIMARY KEY, Name VARCHAR(40));
INSERT INTO Areaccztdemo0001 VALUES ('01', '华东'), ('0101', '上海'), ('0102', '杭州'), ('02', '华北'), ('0201', '北京');

CREATE TABLE Stockccztdemo0001 (GoodsName VARCHAR(40), Desc1 VARCHAR(40), MadeIn VARCHAR(40), Batchno VARCHAR(20),
  Unit VARCHAR(10), Quantity DECIMAL(12, 2), Backage VARCHAR(20), GoodscodeName VARCHAR(20), Lcode VARCHAR(20),
  StoreName VARCHAR(20), SalePrice DECIMAL(12, 2), MoneyPrice DECIMAL(12, 2));
-- 30 goods of 西药 in 一号仓库, so their lists take two pages.
INSERT INTO Stockccztdemo0001
  SELECT '西药' || LPAD(X, 2, '0') || '号片', '0.25g*24片', '华北制药', 'B' || (2600 + X), '盒', 10 * X, '200盒/件',
    'XY' || LPAD(X, 3, '0'), '0101', '一号仓库', 5 + X, 4 + X
  FROM SYSTEM_RANGE(1, 30);
INSERT INTO Stockccztdemo0001 VALUES
  ('板蓝根颗粒', '10g*20袋', '广州白云山', 'B2701', '盒', 120, '60盒/件', 'ZC001', '0102', '一号仓库', 12.5, 10),
  ('板蓝根颗粒', '10g*20袋', '广州白云山', 'B2702', '盒', 45, '60盒/件', 'ZC001', '0102', '二号仓库', 12.5, 10),
  ('六味地黄丸', '200丸', '同仁堂', 'B2703', '瓶', 80, '100瓶/件', 'ZC002', '0102', '二号仓库', 28, 22.4),
  ('医用纱布', '8cm*10m', '稳健医疗', 'B2801', '卷', 300, '500卷/件', 'QX001', '0201', '二号仓库', 3.5, 2.8),
  ('医用棉签', '100支', '稳健医疗', 'B2802', '包', 150, '200包/件', 'QX002', '0201', '三号仓库', 2, 1.5),
  ('维生素C片', '100片', '养生堂', 'B2901', '瓶', 60, '50瓶/件', 'BJ001', '03', '三号仓库', 36, 30),
  ('钙片', '60片', '汤臣倍健', 'B2902', '瓶', 40, '50瓶/件', 'BJ002', '03', '一号仓库', 88, 70);

-- Sales lines (SaleR), returned lines (RecedeR); Gift = 1 for free goods.
CREATE TABLE SaleRccztdemo0001 (BillNo VARCHAR(20), HappenDate TIMESTAMP, DebtorName VARCHAR(40), AreaCode VARCHAR(20),
  GoodsName VARCHAR(40), Desc1 VARCHAR(40), MadeIn VARCHAR(40), Lcode VARCHAR(20), Quantity DECIMAL(12, 2),
  Sumprice DECIMAL(12, 2), Gift INT, EmpName VARCHAR(20), BillType VARCHAR(10), BillMode VARCHAR(10));
CREATE TABLE RecedeRccztdemo0001 AS SELECT * FROM SaleRccztdemo0001 WITH NO DATA;
-- 30 lines of 西药 to 上海仁和药房, one a day back from today.
INSERT INTO SaleRccztdemo0001
  SELECT 'XS' || LPAD(X, 4, '0'), DATEADD(HOUR, 10, DATEADD(DAY, -X, CAST(CURRENT_DATE AS TIMESTAMP))), '上海仁和药房', '0101',
    '西药' || LPAD(MOD(X, 3) + 1, 2, '0') || '号片', '0.25g*24片', '华北制药', '0101', X, X * 8, 0,
    CASE WHEN MOD(X, 2) = 0 THEN '张明' ELSE '李华' END, '销售', '批发'
  FROM SYSTEM_RANGE(1, 30);
INSERT INTO SaleRccztdemo0001 VALUES
  ('XS0101', DATEADD(HOUR, 9, DATEADD(DAY, -40, CAST(CURRENT_DATE AS TIMESTAMP))), '杭州华东大药房', '0102', '板蓝根颗粒', '10g*20袋', '广州白云山', '0102', 20, 250, 0, '王芳', '销售', '零售'),
  ('XS0101', DATEADD(HOUR, 9, DATEADD(DAY, -40, CAST(CURRENT_DATE AS TIMESTAMP))), '杭州华东大药房', '0102', '板蓝根颗粒', '10g*20袋', '广州白云山', '0102', 2, 0, 1, '王芳', '销售', '赠送'),
  ('XS0102', DATEADD(HOUR, 15, DATEADD(DAY, -100, CAST(CURRENT_DATE AS TIMESTAMP))), '北京同济诊所', '0201', '医用纱布', '8cm*10m', '稳健医疗', '0201', 50, 175, 0, '王芳', '销售', '批发'),
  ('XS0103', DATEADD(HOUR, 11, DATEADD(DAY, -200, CAST(CURRENT_DATE AS TIMESTAMP))), '北京同济诊所', '0201', '六味地黄丸', '200丸', '同仁堂', '0102', 10, 280, 0, '张明', '销售', '批发');
INSERT INTO RecedeRccztdemo0001 VALUES
  ('TH0001', DATEADD(HOUR, 14, DATEADD(DAY, -3, CAST(CURRENT_DATE AS TIMESTAMP))), '上海仁和药房', '0101', '西药01号片', '0.25g*24片', '华北制药', '0101', 3, 24, 0, '李华', '退货', '批发'),
  ('TH0002', DATEADD(HOUR, 16, DATEADD(DAY, -30, CAST(CURRENT_DATE AS TIMESTAMP))), '杭州华东大药房', '0102', '板蓝根颗粒', '10g*20袋', '广州白云山', '0102', 1, 0, 1, '王芳', '退货', '赠送');

-- Purchases received (RecieveR) and sent back (backR); DebtorName is the supplier.
CREATE TABLE RecieveRccztdemo0001 AS SELECT * FROM SaleRccztdemo0001 WITH NO DATA;
CREATE TABLE backRccztdemo0001 AS SELECT * FROM SaleRccztdemo0001 WITH NO DATA;
INSERT INTO RecieveRccztdemo0001 VALUES
  ('CG0001', DATEADD(HOUR, 9, DATEADD(DAY, -60, CAST(CURRENT_DATE AS TIMESTAMP))), '华润医药', NULL, '西药01号片', '0.25g*24片', '华北制药', '0101', 500, 2500, 0, '张明', '采购', '入库'),
  ('CG0001', DATEADD(HOUR, 9, DATEADD(DAY, -60, CAST(CURRENT_DATE AS TIMESTAMP))), '华润医药', NULL, '西药01号片', '0.25g*24片', '华北制药', '0101', 20, 0, 1, '张明', '采购', '赠送'),
  ('CG0002', DATEADD(HOUR, 10, DATEADD(DAY, -20, CAST(CURRENT_DATE AS TIMESTAMP))), '国药控股', NULL, '板蓝根颗粒', '10g*20袋', '广州白云山', '0102', 200, 2000, 0, '王芳', '采购', '入库'),
  ('CG0003', DATEADD(HOUR, 10, DATEADD(DAY, -10, CAST(CURRENT_DATE AS TIMESTAMP))), '国药控股', NULL, '医用纱布', '8cm*10m', '稳健医疗', '0201', 600, 1680, 0, '王芳', '采购', '入库');
INSERT INTO backRccztdemo0001 VALUES
  ('CT0001', DATEADD(HOUR, 13, DATEADD(DAY, -50, CAST(CURRENT_DATE AS TIMESTAMP))), '华润医药', NULL, '西药01号片', '0.25g*24片', '华北制药', '0101', 50, 250, 0, '张明', '采退', '出库'),
  ('CT0002', DATEADD(HOUR, 13, DATEADD(DAY, -5, CAST(CURRENT_DATE AS TIMESTAMP))), '国药控股', NULL, '板蓝根颗粒', '10g*20袋', '广州白云山', '0102', 10, 100, 0, '王芳', '采退', '出库');

-- What clients owe (ClientcashR) and what is owed to suppliers (ProvidercashR): Paid = 0 raises the
-- amount owed, Paid = 1 pays it.
CREATE TABLE ClientcashRccztdemo0001 (BillNo VARCHAR(20), HappenDate TIMESTAMP, DebtorName VARCHAR(40),
  BillMode VARCHAR(10), Sumprice DECIMAL(12, 2), Paid INT, EmpName VARCHAR(20));
CREATE TABLE ProvidercashRccztdemo0001 AS SELECT * FROM ClientcashRccztdemo0001 WITH NO DATA;
INSERT INTO ClientcashRccztdemo0001 VALUES
  ('YS0001', DATEADD(HOUR, 10, DATEADD(DAY, -500, CAST(CURRENT_DATE AS TIMESTAMP))), '上海仁和药房', '应收', 1000, 0, '李华'),
  ('YS0002', DATEADD(HOUR, 10, DATEADD(DAY, -90, CAST(CURRENT_DATE AS TIMESTAMP))), '上海仁和药房', '应收', 3720, 0, '李华'),
  ('SK0001', DATEADD(HOUR, 15, DATEADD(DAY, -45, CAST(CURRENT_DATE AS TIMESTAMP))), '上海仁和药房', '收款', 2000, 1, '李华'),
  ('YS0003', DATEADD(HOUR, 10, DATEADD(DAY, -40, CAST(CURRENT_DATE AS TIMESTAMP))), '杭州华东大药房', '应收', 250, 0, '王芳'),
  ('SK0002', DATEADD(HOUR, 15, DATEADD(DAY, -8, CAST(CURRENT_DATE AS TIMESTAMP))), '杭州华东大药房', '收款', 150, 1, '王芳'),
  ('YS0004', DATEADD(HOUR, 10, DATEADD(DAY, -100, CAST(CURRENT_DATE AS TIMESTAMP))), '北京同济诊所', '应收', 455, 0, '王芳');
INSERT INTO ProvidercashRccztdemo0001 VALUES
  ('YF0001', DATEADD(HOUR, 10, DATEADD(DAY, -400, CAST(CURRENT_DATE AS TIMESTAMP))), '华润医药', '应付', 800, 0, '张明'),
  ('YF0002', DATEADD(HOUR, 10, DATEADD(DAY, -60, CAST(CURRENT_DATE AS TIMESTAMP))), '华润医药', '应付', 2500, 0, '张明'),
  ('FK0001', DATEADD(HOUR, 15, DATEADD(DAY, -30, CAST(CURRENT_DATE AS TIMESTAMP))), '华润医药', '付款', 1500, 1, '张明'),
  ('YF0003', DATEADD(HOUR, 10, DATEADD(DAY, -20, CAST(CURRENT_DATE AS TIMESTAMP))), '国药控股', '应付', 3680, 0, '王芳'),
  ('FK0002', DATEADD(HOUR, 15, DATEADD(DAY, -2, CAST(CURRENT_DATE AS TIMESTAMP))), '国药控股', '付款', 1000, 1, '王芳');

-- 30 goods of 保健品, each sold and received once, so those summaries take two pages.
INSERT INTO SaleRccztdemo0001
  SELECT 'XS' || (200 + X), DATEADD(HOUR, 10, DATEADD(DAY, -20, CAST(CURRENT_DATE AS TIMESTAMP))), '北京同济诊所', '0201',
    '保健品' || LPAD(X, 2, '0') || '号', '30粒', '汤臣倍健', '03', 1, 10 * X, 0, '王芳', '销售', '批发'
  FROM SYSTEM_RANGE(1, 30);
INSERT INTO RecieveRccztdemo0001
  SELECT 'CG' || (200 + X), DATEADD(HOUR, 10, DATEADD(DAY, -20, CAST(CURRENT_DATE AS TIMESTAMP))), '华润医药', NULL,
    '保健品' || LPAD(X, 2, '0') || '号', '30粒', '汤臣倍健', '03', 10, 50 * X, 0, '张明', '采购', '入库'
  FROM SYSTEM_RANGE(1, 30);
-- 30 more suppliers and clients with one bill each, so the payables and receivables summaries take two pages.
INSERT INTO ProvidercashRccztdemo0001
  SELECT 'YF' || (100 + X), DATEADD(HOUR, 10, DATEADD(DAY, -1, CAST(CURRENT_DATE AS TIMESTAMP))), '药材公司' || LPAD(X, 2, '0'),
    '应付', 100 * X, 0, '张明'
  FROM SYSTEM_RANGE(1, 30);
INSERT INTO ClientcashRccztdemo0001
  SELECT 'YS' || (100 + X), DATEADD(HOUR, 10, DATEADD(DAY, -1, CAST(CURRENT_DATE AS TIMESTAMP))), '零售药店' || LPAD(X, 2, '0'),
    '应收', 100 * X, 0, '李华'
  FROM SYSTEM_RANGE(1, 30);
